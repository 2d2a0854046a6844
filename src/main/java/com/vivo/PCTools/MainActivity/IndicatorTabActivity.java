/*
 * Launch screen that gates the app on a stored consent flag, "hasAuthorize" in the "setting"
 * preferences. Without the flag it shows a consent dialog. Continue saves true, posts a packet to
 * the PC with reply code 1 and opens AssistantMainActivity; exit saves false, posts reply code 0
 * and closes. With the flag already set, the main screen opens after splashDelay, and the launch
 * intent is checked for a recovery request that posts a module 18 packet. Pressing Back drops the
 * pending delayed start.
 */
package com.vivo.PCTools.MainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.Pcserver.ServiceHandler;
import com.vivo.PCTools.R;
import com.vivo.PCTools.dialog.BaseDialog;
import com.vivo.PCTools.protocol.message.Packet;

@SuppressWarnings("deprecation")
@SuppressLint("CommitPrefEdits") 
public class IndicatorTabActivity extends Activity {

	/**
	 * Delay in milliseconds before the main screen opens on the authorized path.
	 */
	final private int splashDelay = 1000;

	private SharedPreferences settings;
	private BaseDialog authorizeDialog;
	private LayoutInflater inflater;

	/**
	 * 跳转到主界面
	 */
	private void startMainActivity() {
		this.getSharedPreferences("share_app_tag", MODE_PRIVATE);
		Intent intent = new Intent();
		intent.setClass(IndicatorTabActivity.this, AssistantMainActivity.class);
		startActivity(intent);
		// 从界面开始平滑过渡到界面结束
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// Finishing removes the launch screen, so pressing Back from the main screen does not
		// return here.
		finish();
	}

	private void showAuthorizeDialog() {
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		inflater = LayoutInflater.from (this); 

		View authorizeView = inflater.inflate(R.layout.authorizedialoglayout, null);

		authorizeDialog = new BaseDialog(this);
		authorizeDialog.setTitle(getResources().getString(
				R.string.authorize_title));
		// The close control is hidden and touches outside are ignored, so the dialog ends only
		// through a button or the Back key.
		authorizeDialog.setCloseVisibility(View.GONE);
		authorizeDialog.setCanceledOnTouchOutside(false);
		
		authorizeDialog.addMessageView(authorizeView);
		authorizeDialog.setButton1(getResources()
				.getString(R.string.authorize_continue),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor sharedata = settings.edit();
						// commit writes the flag synchronously before the packet is posted and the
						// main screen opens.
						sharedata.putBoolean("hasAuthorize", true);
						sharedata.commit();
						Packet msg=new Packet();
						msg.setModule((short)16);
						// The reply code carries the choice: 1 here and 0 in the exit handler.
						// Header and body lengths are zero, so the packet has no body.
						msg.setRelyCode((byte)1);
						msg.setVersion((short)1);
						msg.setMegId(ServiceHandler.getMsgId());
						msg.setCmd((byte)0x0);
						msg.setHeadLength((short)0);
						msg.setBodyLength(0);
						msg.debug("authorize_ok");
						ServiceHandler.PostToPC(msg);
						startMainActivity();
			
					}
				});

		authorizeDialog.setButton2(
				getResources().getString(R.string.authorize_exit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor sharedata = settings.edit();
						sharedata.putBoolean("hasAuthorize", false);
						sharedata.commit();
						Packet msg=new Packet();
						msg.setModule((short)16);
						msg.setRelyCode((byte)0);
						msg.setVersion((short)1);
						msg.setMegId(ServiceHandler.getMsgId());
						msg.setCmd((byte)0x0);
						msg.setHeadLength((short)0);
						msg.setBodyLength(0);
						msg.debug("authorize_cancel");
						ServiceHandler.PostToPC(msg);
						finish();
					}
				});
		authorizeDialog.show();
		authorizeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Reacts only to a Back key-up that was not canceled, then cancels the dialog and
				// finishes. Any other key returns false so the default handling applies.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					authorizeDialog.cancel();
					finish();
				} else {
					return false;
				}
				return true;
			}
		});
		((BaseApplication)getApplication()).SetAlertDialog(authorizeDialog);
		// Routes by the stored flag whenever the dialog goes away, including after a Back cancel.
		// A true flag opens the main screen; otherwise the activity finishes.
		authorizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (isAuthorized()) {
					startMainActivity();
				} else {
					finish();
				}
			}            	
        });
	}
	
	private Handler handler = new Handler();
	
	private boolean isAuthorized() {
		// Reloads the preferences into the field. The flag reads as false when it was never
		// stored.
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		return settings.getBoolean("hasAuthorize", false);
	}
	private void checkLaunchIntent(){
		Intent intent = getIntent();
		// The extra defaults to 0, and only the value 1 triggers the recovery request.
		int recovery = intent.getIntExtra("RECOVERYCODE", 0);
		if (recovery == 1) {
			Log.i("Request_Recovery", "pctool receive request to recovery data!!");
			sendRecoveryRequest();
		}else{
			// The call records the first start by setting "first" to false.
			if(this.IsFirstStart()){
			}
		}
	}
	//请求恢复数据module:18,relycode:0
	private void sendRecoveryRequest(){
		Log.i("Request_Recovery", "pctool receive request to recovery data!!");
		Packet msg=new Packet();
		msg.setModule((short)18);
		msg.setRelyCode((byte)0);
		msg.setVersion((short)1);
		msg.setMegId(ServiceHandler.getMsgId());
		msg.setCmd((byte)0x0);
		msg.setHeadLength((short)0);
		msg.setBodyLength(0);
		ServiceHandler.PostToPC(msg);
	}
    //判断程序是否第一次启动
    public boolean IsFirstStart() {
    	// This local shadows the field. The method returns true on the very first call and false
    	// on every call after it.
    	SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
    	boolean first = settings.getBoolean("first", true);
    	if(first) {
    		SharedPreferences.Editor sharedata = settings.edit();
    		sharedata.putBoolean("first", false);
    		sharedata.commit();
    	}
    	return first;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_start);
		
		inflater = LayoutInflater.from (getApplicationContext());
	
		
		// The flag is read twice. When it is false, the dialog opens and the second check is also
		// false, so no delayed start is posted and the dialog handlers decide what happens next.
		if (!isAuthorized()) {
			showAuthorizeDialog();
		}
		
		if (isAuthorized()) {
			// The main screen opens after splashDelay. checkLaunchIntent runs immediately, so a
			// recovery packet is posted before that happens. It runs only on this authorized path.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startMainActivity();
				}
			}, splashDelay);
			checkLaunchIntent();
		}
	}

	@Override
	public void onBackPressed() {
		// Removes every pending callback, so the delayed startMainActivity can't open the main
		// screen after the user has backed out.
		handler.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}
}
