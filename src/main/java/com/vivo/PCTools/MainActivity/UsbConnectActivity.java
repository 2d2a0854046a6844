/*
 * Screen shown during a PC connection over USB. onCreate builds the title bar and button, then
 * handleStartIntent starts the server service, registers this instance with BaseApplication and
 * sets the application state to USB. onDestroy clears that registration. The button goes back to
 * IndicatorTabActivity and stops the service. The handler closes the screen on request.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.BaseApplication.AppState;
import com.vivo.PCTools.util.ServiceControl;
import com.vivo.PCTools.util.LogUtil;

/**
 * Shown while connected over USB. It starts the FTP server service and registers itself as the
 * application's USB activity.
 */
public class UsbConnectActivity extends Activity {
	
	Context appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assistant_usb);
		appContext = this;
        initViews();
        
        handleStartIntent();
       
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // A new intent only restarts the server service. The "usb" extra is handled only at
	    // creation.
	    ServiceControl.startServerService(this);
	}

	@Override
	protected void onDestroy() {
		// Registration is cleared on every destroy, even after the button has already cleared it.
		super.onDestroy();
		LogUtil.logD("UsbConnectActivity", "on destory");
		((BaseApplication)getApplication()).setActivityInstanceNull();
	}


	/**
	 * Field initializers run before onCreate, so the listener exists when initViews attaches it.
	 */
	private View.OnClickListener enterMainListener = new EnterMainClickListener(this);

	
    protected void initViews()
	{
		 
		 //设置标题栏样式
		 TextView title =(TextView) this.findViewById(R.id.tv_title);
		 title.setText(R.string.vivo_title_usb);
		 Button exit =(Button) this.findViewById(R.id.bt_operate);
		 exit.setText("");
		 ImageButton back =(ImageButton) this.findViewById(R.id.bt_back);
		 back.setVisibility(View.GONE);
		 
		 Button doneButton = ((Button) this.findViewById(R.id.enter_main));
	     doneButton.setOnClickListener(enterMainListener);  
	     
	}
	/**
	 * Built while the activity is constructed, so the no-argument Handler constructor binds it to
	 * that thread's looper.
	 */
	private Handler handler = new UsbHandler(this);
	
	protected void handleStartIntent() {
      
        // The service is started before the instance is registered and the state is switched to
        // USB.
        ServiceControl.startServerService(this);
		((BaseApplication)getApplication()).setmUsbConnectActivityInstance(this);
       
			((BaseApplication)getApplication()).setAppState(AppState.USB);
		
		Intent intent = this.getIntent();
        LogUtil.logD("UsbConnectActivity", intent.toString());
        
        // Launches from recents replay the old intent and are skipped. Removing "usb" and storing
        // the intent back means getIntent() no longer reports a PC start.
        if ((intent != null) && ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)) {
            Bundle extras = intent.getExtras();
            if (extras != null ) {
                LogUtil.logD("UsbConnectActivity", extras.toString());
                if (extras.containsKey("usb")) {
                    LogUtil.logD("UsbConnectActivity", "start from PC");
                    intent.removeExtra("usb");
                    setIntent(intent);
                }
            }
        }
        
	}
	/** Back to the start screen; the PC connection stops. */
	static class EnterMainClickListener implements View.OnClickListener {
		private final UsbConnectActivity activity;

		EnterMainClickListener(UsbConnectActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, IndicatorTabActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a running IndicatorTabActivity and removes the
			// activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			((BaseApplication) activity.getApplication()).setActivityInstanceNull();
			activity.finish();
			// finish only schedules the close, so the activity still works as the Context for
			// stopping the service.
			ServiceControl.stopServerService(activity);
		}
	}

	/** what 1 closes the screen. */
	static class UsbHandler extends Handler {
		private final UsbConnectActivity activity;

		UsbHandler(UsbConnectActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what are ignored.
			if (msg.what == 1) {
				activity.finish();
			}
		}
	}
}
