/*
 * Shows the users currently online in a grid, plus the hotspot SSID, on a screen with a sliding
 * menu. onCreate inflates the layout and creates the adapter. It then fills the adapter from the
 * application's online-user map, looks up the views and attaches click listeners, in that order.
 * The adapter must exist before loadOnlineUsers runs, because that method pushes data into it.
 * refreshAdapter later rebuilds the list from the same map.
 */
package com.vivo.transfer.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.adapter.OnlineUserAdapter;
import com.vivo.transfer.slidingmenu.CustomAnimation;
import com.vivo.transfer.slidingmenu.lib.SlidingMenu;
import com.vivo.transfer.wifiap.WifiApManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatInfoActivity extends CustomAnimation {

	private SlidingMenu slidingMenu;

	private GridView onlineUserGrid = null;

	/**
	 * Stays null until loadOnlineUsers finds a non-null user map; each load or refresh assigns a
	 * fresh list.
	 */
	private List onlineUsers;

	private OnlineUserAdapter userAdapter;

	private RelativeLayout chatUserLayout;

	private TextView hotspotText;

	/** 热点工具,用于获取热点名称 */
	protected WifiApManager mWifiUtils;

	TextView chatUserText;

	// 高亮颜色
	public String highlightColor = "#FF4393eb";
	// 常规颜色
	public String normalColor = "#FF555555";

	private View titleBar;

	private ImageView backHomeButton;

	private TextView backMainPageText;

	public Context mContext;

	public static int visitCount = 0;

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void processMessage(Message msg) {
	}

	static Interpolator interpolator = new SlidingInterpolator();

	public ChatInfoActivity() {
		super(new SlideAnimationConfig());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatinfo);

		onlineUserGrid = (GridView) findViewById(R.id.online_user);
		mContext = this;

		configureSlidingMenu();

		// onlineUsers is still null here, so the adapter starts without data until loadOnlineUsers
		// hands it a list through setData.
		userAdapter = new OnlineUserAdapter(this, onlineUsers);
		onlineUserGrid.setAdapter(userAdapter);
		loadOnlineUsers();
		bindViews();

		// Must run after bindViews, which looks up the layout, icon and text these listeners are
		// attached to.
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void InitHotSpotName() {
	}

	private void bindViews() {
		hotspotText = (TextView) this.findViewById(R.id.hotspot_tv);
		chatUserText = (TextView) this.findViewById(R.id.tv_chat_user);
		chatUserLayout = (RelativeLayout) this.findViewById(R.id.chat_user);

		chatUserText.setTextColor(Color.parseColor(highlightColor));
		mWifiUtils = WifiApManager.getInstance(this);
		// Wraps the SSID in double quotes, e.g. MyAp becomes "MyAp"; the char and String
		// concatenation yields a String.
		String hostspotName = '"' + mWifiUtils.getApSSID() + '"';
		hotspotText.setText(hostspotName);

		titleBar = this.findViewById(R.id.main_title);
		backHomeButton = (ImageView) titleBar.findViewById(R.id.BackHome);
		backMainPageText = (TextView) titleBar
				.findViewById(R.id.BackMainPage);
	}

	private void bindClickListeners() {
		chatUserLayout.setOnClickListener(new ChatUserClickListener(this));
		backHomeButton.setOnClickListener(new BackHomeClickListener(this));
		backMainPageText.setOnClickListener(new BackMainPageClickListener(this));
	}

	private void loadOnlineUsers() {
		HashMap onlineusers = mApplication.getOnlineUserMap();
		// With no map, the grid keeps whatever the adapter was built with.
		if (onlineusers != null) {
			Log.d("ChatInfoActivity", "HashMap size:" + onlineusers.size());
			onlineUsers = new ArrayList(onlineusers.size());

			Set set = onlineusers.entrySet();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) iterator.next();
				// Only the map's values are kept, in HashMap iteration order, not the order users
				// came online.
				onlineUsers.add(mapEntry.getValue());
			}
			userAdapter.setData(onlineUsers);
			userAdapter.notifyDataSetChanged();
		}
	}

	private void configureSlidingMenu() {
		// customize the SlidingMenu
		slidingMenu = getSlidingMenu();
		// Full-screen touch mode lets a swipe anywhere on the content open the menu.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public void refreshAdapter(){
		// Needs onlineUsers and the user map to be non-null, which holds only after
		// loadOnlineUsers found a map.
		onlineUsers.clear();
		HashMap onlineusers = mApplication.getOnlineUserMap();
		Log.d("ChatInfoActivity", "HashMap size:" + onlineusers.size());
		onlineUsers = new ArrayList(onlineusers.size());

		Set set = onlineusers.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) iterator.next();
			onlineUsers.add(mapEntry.getValue());
		}
		userAdapter.setData(onlineUsers);
		userAdapter.notifyDataSetChanged();
	}
	
}
