/*
 * Listens for storage mount, unmount, removal and eject broadcasts, and reacts by checking the
 * storage state from DeviceInfo.GetInterSDState. registerAll must run before broadcasts can
 * arrive, and it must be paired with unregisterAll. onReceive maps mounted to code 13 and eject to
 * code 3, then passes the code to DispatchReceiverMessage, which either closes this receiver's
 * storage dialog or shows one. The dialog's only button calls exitApp, which marks the app
 * disconnected, sends a UDP code, posts the same code to BaseActivity's handler and then kills the
 * process.
 */
package com.vivo.transfer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.view.View;
import android.content.DialogInterface;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;
import com.vivo.PCTools.dialog.BaseDialog;
import com.vivo.transfer.slidingmenu.BaseActivity;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.util.AppConfig;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;

public class InternalReceiver extends BroadcastReceiver {	
	private final static String TAG = InternalReceiver.class.getSimpleName();
	/**
	 * This flag is static, so every receiver instance shares it: once one eject dialog has been
	 * shown, later ejects show none until an unmount broadcast resets the flag.
	 */
	private static boolean umountDialogShown = false;
	private int batteryLevel = 0;
	private int batteryScale;
	private BaseDialog sdCardDialog;
	
	public int getBatteryLevel(){
		return this.batteryLevel;
	}

	public int getBatteryScale(){
		return this.batteryScale;
	}

	public void registerAll(Context context) {
		IntentFilter sdintent = new IntentFilter();
		sdintent.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sdintent.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdintent.addAction(Intent.ACTION_MEDIA_REMOVED);
		sdintent.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI as their data; without this scheme the filter would
		// not match them.
		sdintent.addDataScheme("file");
		context.registerReceiver(this, sdintent);
	}

	public void unregisterAll(Context context) {
		// Android throws IllegalArgumentException if this receiver is not currently registered, so
		// call this only after registerAll.
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		LogUtil.logI(new Object[] { context, intent },
				"Intent received.");

		String action = intent.getAction();
		if (action == null) {
			LogUtil.logW(new Object[] { context, intent },
					"intent.getAction() returns null.");
			return;
		} else {
			LogUtil.logI(TAG, "ACTION = "+ action);
			if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
				LogUtil.logD(TAG,"com to ACTION_AIRPLANE_MODE_CHANGED");
			}
			else if( Intent.ACTION_MEDIA_MOUNTED.equals(action) )
			{
				LogUtil.logD(TAG,"com to ACTION_MEDIA_MOUNTED");
				DispatchReceiverMessage(context,intent,13);

			}else if( Intent.ACTION_MEDIA_UNMOUNTED.equals(action) )
			{
				LogUtil.logD(TAG,"com to ACTION_MEDIA_UNMOUNTED");
				// Resetting the shared flag lets the next eject show the dialog again.
				umountDialogShown = false;

			}else if( Intent.ACTION_MEDIA_REMOVED.equals(action) )
			{
				// removal needs no handling here

			}else if( Intent.ACTION_MEDIA_EJECT.equals(action) )
			{
				LogUtil.logD(TAG,"com to ACTION_MEDIA_EJECT");
				DispatchReceiverMessage(context,intent,3);
			}			
		}
	}

	public void DispatchReceiverMessage( final Context ct,final Intent intent, int messageid )
	{
		switch( messageid )
		{
		case 13: // media mounted
			String flag = DeviceInfo.GetInterSDState(ct);
			// Only a state starting with "mounted" marks internal storage as mounted and closes an
			// open storage dialog.
			if (flag.startsWith("mounted"))
			{
				AppConfig.internalSdState="mounted";
				
				// Only a dialog that showUmoutedDlg created on this same instance can be closed
				// here.
				if(sdCardDialog != null && sdCardDialog.isShowing())
				{
					sdCardDialog.dismiss();
					Toast.makeText(ct, "dimiss dialog", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case 3: // media eject
		{
			String flag1 = DeviceInfo.GetInterSDState(ct);
			ct.getSharedPreferences("storage_position", Context.MODE_PRIVATE);
			// Example: if the state reads "mounted" and no dialog has been shown yet, the dialog
			// appears and the flag stops a second eject from opening another one.
			if (flag1.contains("mounted") && umountDialogShown == false)
			{
				showUmoutedDlg(ct);
				umountDialogShown = true;
			}
			break;
		}
		}
	}

	public void showUmoutedDlg(final Context context) {
		String message = context.getResources().getString(R.string.sdcard_chaneg_info);		
		// Dismissing any earlier dialog first keeps at most one dialog per receiver.
		if(sdCardDialog != null )
		{
			sdCardDialog.dismiss();
			sdCardDialog = null;
			Toast.makeText(context, "unmounted dismiss dialog", Toast.LENGTH_SHORT).show();
		}
		
		sdCardDialog = new BaseDialog(context);
		sdCardDialog.setTitle("");
		// With the close control hidden, the dialog offers a single button, and that button exits
		// the app.
		sdCardDialog.setCloseVisibility(View.GONE);
		sdCardDialog.setMessage(message);
		sdCardDialog.setButton1(context.getResources().getString(
				R.string.bt_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						exitApp(context);
					}
		});

		sdCardDialog.show();    
	}

	final void exitApp(final Context context) {
		BaseApplication baseApplication = BaseApplication.getInstance();
		UDPSocketThread udpSocketThread = UDPSocketThread.getInstance(
				baseApplication, context);

		BaseApplication.getInstance().isConnected = false;
		// The code and target depend on getAPopen(): when it is true, 251 goes to a subnet
		// broadcast address; otherwise 2 goes to the all-hosts broadcast. The same code is then
		// posted to BaseActivity's handler.
		if (UDPSocketThread.getAPopen()) {			
			udpSocketThread.sendUDPdata(251,
					"192.168.43.255");
			BaseActivity.sendEmptyMessage(251);	
		} else {
			udpSocketThread.sendUDPdata(2,
					"255.255.255.255");
			BaseActivity.sendEmptyMessage(2);
		}

		baseApplication.removeOnlineUser("", 0);
		// Killing the current process ends the app at once, so no code after this point runs.
		Process.killProcess(Process.myPid());
	}
}
