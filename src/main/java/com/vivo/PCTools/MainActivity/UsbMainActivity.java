/*
 * Screen shown while the phone is in USB mode with a PC. onCreate registers itself with
 * VivoDaemonApplication, starts the server service through ServiceExplorer and sets the
 * application state to USB. When launched with a usb extra, it finishes itself after 1000 ms. The
 * disconnect button returns to IndicatorTabActivity, clears the application's activity reference,
 * finishes and stops the server service.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.vivo.PCTools.R;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.ServiceExplorer;

public class UsbMainActivity extends Activity
{
	private final String TAG = "com.vivo.PCTools.UsbMainActivity";

	private Activity usb_activity = null;
	/**
	 * Finishes the activity when message 1 arrives. usb_activity is assigned before that message
	 * is sent, so it is set by the time this runs.
	 */
	private Handler delay_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (1 == msg.what)
			{
				usb_activity.finish();
			}
		}
	};
	
	public void onCreate(Bundle paramBundle)
	{			
		LogUtil.logD(TAG, "usb main activity [OK]onCreate");
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_usb_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.usb_title_tips);
		((VivoDaemonApplication) getApplication()).setmUsbMainActivityInstance(this);
		
		Button localButton = (Button)findViewById(R.id.ux_info_disconnect_button);
		localButton.setOnClickListener(onDisconnectUsb);

		ServiceExplorer.startServerService(this);
		((VivoDaemonApplication)getApplication()).setAppState(VivoDaemonApplication.AppState.USB);
		 
		Bundle bundle = getIntent().getExtras();
		usb_activity = this;
		
		// Only the presence of the "usb" key matters; its value is not read.
		if (bundle != null && bundle.containsKey("usb"))
		{
			LogUtil.logD(TAG, "start from PC");			
			Message msg = new Message();
			msg.what = 1;
			delay_handler.sendMessageDelayed(msg, 1000);
		}			
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Starts the server service again for each new intent delivered to this existing instance.
		ServiceExplorer.startServerService(this);
	}
	
	protected void onDestroy()
	{		
	    super.onDestroy();
	    LogUtil.logD(TAG, "usb main activity is on destory");
	    ((VivoDaemonApplication)getApplication()).setActivityInstanceNull();
    }	
	
	private View.OnClickListener onDisconnectUsb = new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	    	Intent installIntent = new Intent(UsbMainActivity.this, IndicatorTabActivity.class);
	    	// If IndicatorTabActivity is already in the task, the activities above it are removed
	    	// and the existing instance receives the intent instead of a new one being created.
	    	installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	    	startActivity(installIntent);
	    	((VivoDaemonApplication)getApplication()).setActivityInstanceNull();
            // The service is stopped after finishing; finish() only schedules destruction, so the
            // stop call below still runs.
            UsbMainActivity.this.finish();

            // Stop the server service
            ServiceExplorer.stopServerService(UsbMainActivity.this);                     
	    }
	};
}
