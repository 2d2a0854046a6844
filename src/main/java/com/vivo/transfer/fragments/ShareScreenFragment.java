/*
 * A form for creating a screen-sharing group and starting to share. Start checks the name and
 * enter key, then saves a new group through GroupDao unless its name is already stored. After a
 * successful save it broadcasts the group's details with code 237, prepares the command capture
 * mode and moves to switcher page 6. The group type follows the radio buttons, 1 for normal and 0
 * for temporary. The last name tried is kept in the static groupName.
 */
package com.vivo.transfer.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.capture.ScreenCapturer;
import com.vivo.transfer.adapter.FragmentSwitcher;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;
import com.vivo.transfer.entity.GroupInfo;
import com.vivo.transfer.sharescreen.ShareScreenService;
import com.vivo.transfer.sharescreen.creator.ScreenCreator;
import com.vivo.transfer.sharescreen.dao.GroupDao;
import com.vivo.transfer.sharescreen.sharefactory.CaptureCurrentActivity;
import com.vivo.transfer.sharescreen.sharefactory.CaptureFactory;
import com.vivo.transfer.sharescreen.sharefactory.CommandCapture;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareScreenFragment extends Fragment implements OnClickListener {
	Context context = null;
	private SharedPreferences prefs;
	private TextView titleView, backHomeView;
	private ImageView backButton;
	private EditText groupNameEdit, enterKeyEdit;
	private Button startShareButton, showHistoryButton;
	private GroupDao groupDao;
	private TelephonyManager telephonyManager;
	/**
	 * Shared by every instance. Each start attempt that passes the empty checks updates it, even
	 * when the name is already taken.
	 */
	public static String groupName = "";
	/**
	 * Names loaded from the database. createGroup reloads them, so a group saved elsewhere since
	 * onCreateView is still caught as a duplicate.
	 */
	private List groupNames;
	private List groupList = null;
	private View rootView;
	private RadioGroup groupTypeGroup;
	private RadioButton normalGroupButton, temporaryGroupButton;
	private ScreenCreator screenCreator;
	private FragmentSwitcher switcher;
	private ScreenCapturer dataHelper = null;

	private GroupInfo groupInfo;
	/**
	 * 1 for a normal group, 0 for a temporary one. It starts at 0 and keeps its last value when no
	 * radio button is checked.
	 */
	int groupType;

	public ShareScreenFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public ShareScreenFragment(FragmentSwitcher switcher) {
		this.switcher = switcher;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().findViewById(R.id.main_title).setVisibility(View.GONE);
		context = getActivity();
		// Rebuilt by the system through the empty constructor, the page takes its pager's switcher.
		if (switcher == null) {
			switcher = MainLayoutPageAdapter.switcherOf(container);
		}
		telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		screenCreator = new ScreenCreator(context);
		rootView = inflater.inflate(R.layout.fragment_share_screen, container, false);
		prefs = context.getSharedPreferences("GroupInfo", Context.MODE_PRIVATE);
		groupDao = new GroupDao(context);
		groupNames = new ArrayList<String>();
		groupNames = groupDao.queryGroupName();

		initView();
		return rootView;
	}

	private void initView() {
		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		backHomeView = (TextView) rootView.findViewById(R.id.tv_back_home);

		groupNameEdit = (EditText) rootView.findViewById(R.id.et_group_name);
		enterKeyEdit = (EditText) rootView.findViewById(R.id.et_enter_key);
		startShareButton = (Button) rootView.findViewById(R.id.bt_start_share);
		groupTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_groupType);
		normalGroupButton = (RadioButton) rootView.findViewById(R.id.rb_normalGroup);
		temporaryGroupButton = (RadioButton) rootView.findViewById(R.id.rb_temporaryGroup);
		showHistoryButton = (Button) rootView.findViewById(R.id.bt_showHistoryGroup);

		titleView.setText(R.string.share_title_text);
		backButton.setOnClickListener(this);
		backHomeView.setOnClickListener(this);
		startShareButton.setOnClickListener(this);
		showHistoryButton.setOnClickListener(this);
		groupTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_normalGroup:
					groupType = 1;
					break;
				case R.id.rb_temporaryGroup:
					groupType = 0;
					break;
				default:
					break;
				}
			}
		});
		// Both fields get the same watcher type, each bound to its own field.
		groupNameEdit.addTextChangedListener(new InputTextWatcher(this, groupNameEdit, context));
		enterKeyEdit.addTextChangedListener(new InputTextWatcher(this, enterKeyEdit, context));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:

			backPressed();
			break;
		case R.id.bt_start_share:
			String bsText = startShareButton.getText().toString();
			String start = context.getString(R.string.share_bt_startshare);
			String stop = context.getString(R.string.share_bt_stop_share);
			String groupNamestr = groupNameEdit.getText().toString().trim();
			String enterStr = enterKeyEdit.getText().toString().trim();
			// Inputs are trimmed first, so a name or key made only of spaces counts as empty and
			// stops the start with a toast.
			if (TextUtils.isEmpty(groupNamestr)) {
				Toast.makeText(context, context.getString(R.string.share_main_empty_groupName), Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(enterStr)) {
				Toast.makeText(context, context.getString(R.string.share_main_empty_enterKey), Toast.LENGTH_SHORT).show();
				break;
			}
			// Nothing is sent or switched when the name already exists or the group could not be
			// saved.
			if (createGroup()) {

				String name = groupInfo.name;
				String imei = groupInfo.imei;
				String pwd = groupInfo.enterKey;
				StringBuilder sb = new StringBuilder();
				// The payload is name:imei:enterKey:groupType, so a normal group ends in :1 and a
				// temporary one in :0.
				sb.append(name).append(":").append(imei).append(":").append(pwd).append(":").append(groupInfo.groupType);
				String data = sb.toString();

				UDPSocketThread udpSocketThread = UDPSocketThread.getInstance(BaseApplication.getInstance(), context);
				if (UDPSocketThread.getAPopen()) {
					udpSocketThread.sendUDPdata(237, "192.168.43.255", data);
				} else {
					udpSocketThread.sendUDPdata(237, "255.255.255.255", data);
				}
				prepareCaptureMode("COMMAND");
				switcher.onSwitchToNextFragment(6);
			}
			break;
		case R.id.bt_showHistoryGroup:
			// History opens the same page 6 as a successful start, without creating a group.
			switcher.onSwitchToNextFragment(6);
			break;
		case R.id.tv_back_home:
			Intent mintent = new Intent("com.vivo.transfer.backhome");
			getActivity().sendBroadcast(mintent);
			break;
		default:
			break;
		}
	}

	public void backPressed() {
		switcher.onSwitchToNextFragment(9);
	}

	private boolean createGroup() {

		boolean isSucceed = false;
		// Reads the name again rather than reusing the value checked in onClick; both reads trim
		// it.
		groupName = groupNameEdit.getText().toString().trim();
		// 从数据库中获取所有的组名
		groupNames = groupDao.queryGroupName();
		// An exact, case-sensitive match against the stored names. A duplicate shows a toast and
		// returns false without writing to the database.
		if (groupNames.contains(groupName)) {
			Toast.makeText(context, context.getString(R.string.share_group_hasexits), Toast.LENGTH_SHORT).show();
		} else {
			String enterkeyStr = enterKeyEdit.getText().toString().trim();
			String imei = DeviceUtil.getIMEI();
			groupInfo = new GroupInfo();
			groupInfo.name = groupName;
			groupInfo.imei = imei;
			groupInfo.enterKey = enterkeyStr;
			// Rereads the checked button, so the type is right even if the listener never fired,
			// for example when a button starts out checked in the layout.
			if (groupTypeGroup.getCheckedRadioButtonId() == R.id.rb_normalGroup) {
				groupType = 1;
			} else if (groupTypeGroup.getCheckedRadioButtonId() == R.id.rb_temporaryGroup) {
				groupType = 0;
			}
			groupInfo.groupType = groupType;
			// A new group is stored as not sharing, with the value 0.
			groupInfo.isSharing = 0;
			// The result of this insert decides whether onClick broadcasts and switches page.
			isSucceed = groupDao.createGroup(groupInfo);
			Log.i("ShareScreenFragment", "creat group successfully?" + isSucceed);
		}
		return isSucceed;
	}

	private void prepareCaptureMode(String captureMode) {
		Intent screenIntent = new Intent(context, ShareScreenService.class);
		CaptureFactory captureFactory = CaptureFactory.instance();
		// Mode names match case-insensitively, and any mode other than COMMAND or CURRENT throws a
		// RuntimeException. A null result from the factory leaves the intent without the sharemode
		// extra.
		if (captureMode.equalsIgnoreCase("COMMAND")) {
			CommandCapture commandCapture = (CommandCapture) captureFactory.creatCaptureMode(captureMode);
			if (null != commandCapture) {
				screenIntent.putExtra("sharemode", commandCapture);
			}
		} else if (captureMode.equalsIgnoreCase("CURRENT")) {
			CaptureCurrentActivity capAct = (CaptureCurrentActivity) captureFactory
					.creatCaptureMode(captureMode);
			if (null != capAct) {
				screenIntent.putExtra("sharemode", capAct);
			}
		} else {
			throw new RuntimeException("抱歉，该截屏模式不支持！");
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
		}

	};

	public void StartSendShareScreen() {
		// Starts the service with a fresh intent that carries no extras.
		Intent screenIntent = new Intent(context, ShareScreenService.class);
		context.startService(screenIntent);
	}
}
