/*
 * Lets the user set a nickname and an avatar. The avatar is either one of four preset head images
 * or a camera or gallery photo that is cropped to a circle. Touches on the avatar and edit buttons
 * open a picker dialog, and the choice arrives in onItemClick. Camera, gallery and crop results
 * come back through onActivityResult, which updates the avatar button's background and mAvatar.
 * Saving checks the nickname, runs SaveProfileTask, clears the first-run flag in the share_app_tag
 * preferences and moves on to MainActivity. saveAvatar and SaveSeesion write the chosen image and
 * the profile fields to private storage and to those same preferences.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.transfer.account.AccountHelper;
import com.vivo.PCTools.dialog.SimpleListDialog.OnSimpleListItemClickListener;
import com.vivo.transfer.fragments.MainLayoutFragment;
import com.vivo.transfer.util.DeviceUtil;
import com.vivo.PCTools.util.DialogUtils;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.transfer.util.PhotoUtil;
import com.vivo.transfer.update.StringUtils;

import java.io.File;

public class ProfileInitActivity extends Activity implements View.OnTouchListener, OnSimpleListItemClickListener{
	/**
	 * Output file path of the camera capture, set in onItemClick and read back when the camera
	 * result arrives. It is saved in the instance state so it survives the activity being
	 * recreated while the camera is open.
	 */
	private String mPath;
	TelephonyManager mTelephonyManager;
	int mAge;
	String mIMEI;
	String birthday;
	String mGender;
	String mNickname = "";
	/**
	 * File name the avatar is stored under: either a preset name, or the last path segment of the
	 * picked or captured image.
	 */
	String mAvatar = "";
	String mConstellation;
	int onlineStateInt = 0;
	Activity mActivity;
	private Button avatarButton;
	EditText nicknameInput;
	/**
	 * Full path of the gallery or camera image, used only to derive mAvatar after cropping.
	 */
	private String avatarSourcePath = "";
	String onlineStatus = "在线";
	/**
	 * 0 while a preset or existing avatar is shown, and set to 1 once a cropped photo replaces it;
	 * persisted by SaveSeesion.
	 */
	public int externAvatar = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the keyboard up for the nickname field and resizes the layout around it rather
		// than covering it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_profile);
		mTelephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		mActivity = this;
		mPath = savedInstanceState != null ? savedInstanceState
				.getString("mPath") : null;
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPath", mPath);
	}

	public void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.title_set_profile);// 设置文字
		Button bt = (Button) findViewById(R.id.bt_operate);
		bt.setText(R.string.bt_save);
		ImageButton btn = (ImageButton) findViewById(R.id.bt_back);
		btn.setVisibility(View.GONE);

		nicknameInput = ((EditText) findViewById(R.id.editText));
		// The hint shows the account name, or a default prompt when that name is null or empty. A
		// previously stored nickname, when non-empty, is filled in as real text with the cursor at
		// its end.
		String nickUnrealname = DeviceUtil.getNickname();
		String nickName = AccountHelper.getVivoAccount();
		String nickDefaultName = getResources().getString(
				R.string.iput_your_nick_name);
		String name = nickName;
		if (null == name || nickName.isEmpty()) {
			name = nickDefaultName;
		}
		nicknameInput.setHint(name);

		if ((nickUnrealname != null) && (nickUnrealname.length() > 0)) {
			nicknameInput.setText(nickUnrealname);
			nicknameInput.setSelection(nicknameInput.getText().toString()
					.length());
		}

		avatarButton = (Button) findViewById(R.id.avatar);
		avatarButton.setOnTouchListener(this);
		// Loads the last saved avatar from the app-private avatar directory, the same place
		// saveAvatar writes to. If no bitmap can be read, the layout's default background stays.
		String avatarFullName = getDir("avatar", Context.MODE_PRIVATE)
				.getAbsolutePath()
				+ File.separator
				+ DeviceUtil.getAvatar();

		if (avatarFullName != null) {
			Bitmap bitmap = PhotoUtil.getBitmapFromFile(avatarFullName);

			if (bitmap != null) {
				Drawable d = new BitmapDrawable(mActivity.getResources(),
						bitmap);
				avatarButton.setBackground(d);
			}
		}

		((Button) findViewById(R.id.bt_edit)).setOnTouchListener(this);
		((Button) findViewById(R.id.head1)).setOnTouchListener(this);
		((Button) findViewById(R.id.head2)).setOnTouchListener(this);
		((Button) findViewById(R.id.head3)).setOnTouchListener(this);
		((Button) findViewById(R.id.head4)).setOnTouchListener(this);
		((Button) findViewById(R.id.bt_operate)).setOnTouchListener(this);
		nicknameInput.addTextChangedListener(new NicknameWatcher(this));
	}

	public void showDlg() {
		String[] item = getResources().getStringArray(
				R.array.select_picture_items);
		DialogUtils.showItemDialog(this, item, R.string.title_set_head);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();

		switch (event.getAction()) {
		/* 按下 */
		case MotionEvent.ACTION_DOWN: {
			// Pressing a preset head shows its highlight image; the highlight is hidden again on
			// release.
			if (R.id.head1 == id)
				((ImageView) findViewById(R.id.head1_bg))
						.setVisibility(View.VISIBLE);
			else if (R.id.head2 == id)
				((ImageView) findViewById(R.id.head2_bg))
						.setVisibility(View.VISIBLE);
			else if (R.id.head3 == id)
				((ImageView) findViewById(R.id.head3_bg))
						.setVisibility(View.VISIBLE);
			else if (R.id.head4 == id)
				((ImageView) findViewById(R.id.head4_bg))
						.setVisibility(View.VISIBLE);
			break;
		}
		/* 移动 */
		case MotionEvent.ACTION_MOVE:
			break;

		/* 抬起 */
		case MotionEvent.ACTION_UP: {
			// Actions run on release: avatar and edit open the picker, save runs doSave, and a
			// preset head sets mAvatar to its preset file name.
			if (R.id.avatar == id || R.id.bt_edit == id)
				showDlg();
			else if (R.id.bt_operate == id) {
				doSave();
			}

			else if (R.id.head1 == id) {
				((ImageView) findViewById(R.id.head1_bg))
						.setVisibility(View.GONE);
				mAvatar = "xxx_head_portrait1.png";
			} else if (R.id.head2 == id) {
				((ImageView) findViewById(R.id.head2_bg))
						.setVisibility(View.GONE);
				mAvatar = "xxx_head_portrait2.png";
			} else if (R.id.head3 == id) {
				((ImageView) findViewById(R.id.head3_bg))
						.setVisibility(View.GONE);
				mAvatar = "xxx_head_portrait3.png";
			} else if (R.id.head4 == id) {
				((ImageView) findViewById(R.id.head4_bg))
						.setVisibility(View.GONE);
				mAvatar = "xxx_head_portrait4.png";
			}

			// Any other registered view is one of the four heads, so its background becomes the
			// avatar preview; saveAvatar later writes whatever this background is.
			if (id != R.id.avatar && id != R.id.bt_edit && id != R.id.bt_operate) {
				Button bt = (Button) v;
				avatarButton.setBackground(bt.getBackground());
			}

			break;
		}
		}
		/* 返回true 消费该事件 */
		return true;
	}

	@Override
	public void onItemClick(int i) {
		// Item 0 of the picker dialog is the camera and item 1 the gallery; other indexes do
		// nothing.
		switch (i) {
		case 0:
			mPath = PhotoUtil.takePhoto(mActivity);
			break;
		case 1:
			PhotoUtil.selectPhoto(mActivity);
			break;
		}
	}

	public void doSave() {
		
		// An empty nickname stops the save here, and checkNicknameInput has already shown a toast.
		if (!checkNicknameInput())
			return;
		new SaveProfileTask(this).execute();

		markFirstLaunchDone();

		/* 跳转到主页 */
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// Opened for a result by the home screen (first run, side menu): finishing goes back there.
		if (getCallingActivity() == null)
			this.startActivity(intent);
		this.finish();
	}

	private void markFirstLaunchDone() {
		SharedPreferences preferences = getSharedPreferences("share_app_tag",
				Activity.MODE_PRIVATE);
		// A missing key reads as true, so the first save writes false and later saves skip the
		// write.
		Boolean isFirstRun = preferences.getBoolean("first", true);
		if (isFirstRun) {
			preferences.edit().putBoolean("first", false).commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes follow the case comments: 0 gallery, 1 camera, 2 crop. Gallery and camera
		// results both go on to cropping, whose result lands in case 2.
		switch (requestCode) {
		case 0: // 从相册选择
			if (data != null && resultCode == RESULT_OK) {
				Uri uri = data.getData();

				if (uri != null) {
					if (!MainLayoutFragment.isSdCardMounted()) {
						LogUtil.logD("ProfileActivity", "SD卡不可用,请检查");
						break;
					}

					// Resolves the content URI to a file path through the media store DATA column,
					// so the image's file name can become mAvatar; cropping still starts from the
					// URI.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(uri, proj, null,
							null, null);

					if (actualimagecursor != null) {
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						if ((actualimagecursor.getCount() > 0)
								&& (actualimagecursor.moveToFirst())) {
							avatarSourcePath = actualimagecursor
									.getString(actual_image_column_index);
							PhotoUtil.cropPhoto(mActivity, null,
									uri, false);
						}
					}
				}
			}
			break;

		case 1: // 拍照
			// -1 is RESULT_OK; on cancel mPath keeps its value and nothing is cropped.
			if (-1 == resultCode) {
				avatarSourcePath = mPath;
				Uri uri;
				uri = Uri.fromFile(new File(mPath));

				PhotoUtil.cropPhoto(mActivity, null, uri, false);
			}
			break;

		case 2: // 裁剪结果
			handleCropResult(data);
			break;
		}
	}

	private void handleCropResult(Intent data) {
		if (data == null) {
			return;
		}
		Bundle extras = data.getExtras();
		Uri uri;
		uri = data.getData();

		// Both the bitmap extra and a data URI must be present; otherwise the current avatar is
		// left unchanged.
		if (extras != null && uri != null) {
			try {
				Bitmap bm = extras.getParcelable("data");

				// The corner radius is half the width, so a square crop becomes a circle; for
				// example, a 160-pixel crop gets radius 80.
				bm = PhotoUtil.toRoundCorner(bm, bm.getWidth() / 2);

				Drawable d = new BitmapDrawable(mActivity.getResources(), bm);
				avatarButton.setBackground(d);
				// Takes the text after the last slash, so /sdcard/DCIM/a.jpg gives a.jpg. With no
				// slash, lastIndexOf returns -1 and the whole path is kept.
				mAvatar = avatarSourcePath.substring(
						avatarSourcePath.lastIndexOf("/") + 1,
						avatarSourcePath.length());
				externAvatar = 1;
			} catch (Exception e) {
				LogUtil.logD("ProfileActivity", e.getCause());
			}
		}
	}

	private boolean checkNicknameInput() {
		boolean result = false;
		mNickname = nicknameInput.getText().toString();

		// On an empty nickname the field is set to null, the user is told, and focus returns to
		// the input.
		if (StringUtils.isEmpty(mNickname)) {
			mNickname = null;
			Toast.makeText(getApplicationContext(),
					getString(R.string.toast_inputYourNickname),
					Toast.LENGTH_SHORT).show();
			nicknameInput.requestFocus();
		} else
			result = true;

		return result;
	}

	public void SetDeafultInfo() {
		mAge = 22;
		mGender = "男";
		onlineStatus = "在线";
		onlineStateInt = 0;
		birthday = "19920101";
	}

	public void saveAvatar() {
		Drawable drawable = avatarButton.getBackground();// 由组件得到一个Drawable对象
		File storeDirPath = mActivity.getDir("avatar", Context.MODE_PRIVATE);// 文件的保存路径,类似data/data/（package name）/app_avatar

		// With no preset or photo chosen, the first preset name is used, so the file always has a
		// name.
		if (mAvatar.equals("")) {
			mAvatar = "xxx_head_portrait1.png";
		}

		// Writes the avatar button's current background rather than the source image, so the
		// rounded crop or the preset is what gets stored.
		PhotoUtil.drawableToFile(drawable, storeDirPath.getAbsolutePath(),
				mAvatar);

		// Removes the camera capture file at mPath once the avatar image has been written out.
		if (!TextUtils.isEmpty(mPath)) {
			File f = new File(mPath);

			if (f.isFile())
				f.delete();
		}
	}

	public void SaveSeesion() {
		// Same preferences file as markFirstLaunchDone; commit writes the values synchronously.
		SharedPreferences sp = getSharedPreferences("share_app_tag",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("imei", mIMEI);// 第一个参数为key，以后还要用来取出数据的
		editor.putString("Nickname", mNickname);
		editor.putInt("Age", mAge);
		editor.putString("Birthday", birthday);
		editor.putString("Gender", mGender);
		editor.putString("Avatar", mAvatar);
		editor.putInt("externAvatar", externAvatar);
		editor.putInt("OnlineStateInt", onlineStateInt);
		editor.putString("Constellation", mConstellation);
		editor.commit();
	}
}
