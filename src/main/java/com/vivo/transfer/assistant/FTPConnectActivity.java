/*
 * Starts the FTP server service and shows the address where it can be reached. onCreate builds the
 * views and calls startServer. The service is started only when the chroot directory exists and
 * external storage is mounted; if it is already running, the address is shown at once. onResume
 * registers the handler and a Wi-Fi and connectivity receiver, and the matching pause and stop
 * callbacks remove them. Back is routed to a confirm dialog whose listeners handle the disconnect.
 */
package com.vivo.transfer.assistant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.transfer.PcFtpRemote.FTPServerService;
import com.vivo.transfer.util.DialogUtil;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.net.InetAddress;

public class FTPConnectActivity extends Activity  {
    
    /**
     * context and mActivity both point to this activity once onCreate runs; helpers use them
     * instead of this.
     */
    Context context;
    Activity mActivity;
    
    TextView ipAddressText = null;
    TextView statusText = null;
    
    int[] viewIds = new int[0];
    
    /**
     * Passed to registerClient in onResume and to unregisterClient in onStop and onDestroy.
     */
    public Handler handler = new FtpServiceHandler(this);
    
    BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);
    
    private View.OnClickListener disconnectListener = new DisconnectClickListener(
            this);
    
    /**
     * Does nothing while the service is stopped. While it runs, shows an ftp URL, or stops the
     * service and closes the screen when there is no Wi-Fi address.
     */
    public void updateUi(){
    	Intent serverService = new Intent(context, FTPServerService.class);
    	if (FTPServerService.isRunning()) {
            InetAddress address = FTPServerService.getWifiIp();
            
            LogUtil.logD("FTPConnectActivity", "startServer: server is running");
            // A server is running: show its address
            if (address != null) {
                String port = ":" + FTPServerService.getPort();
                if (FTPServerService.getPort() == 21) {
                    port = "";
                }
                ipAddressText.setText("ftp://" + address.getHostAddress() + port);
            } else {
            	
            	// Without a Wi-Fi address no URL can be shown, so the service is stopped and this
            	// screen finishes.
            	context.stopService(serverService);
            	ipAddressText.setText("");
                mActivity.finish();   
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_assistant_ftp);
        
        context=this;
        mActivity=this;
        
        initView();
        startServer();
    }
    
	public void initView() {
		
		TextView topTitle  = (TextView)findViewById(R.id.tv_title);
		topTitle.setText(R.string.vivo_module_ftp);
		
		Button editButton  = (Button)findViewById(R.id.bt_operate);
		editButton.setText("");
	    
		ImageButton backBtn  = (ImageButton)findViewById(R.id.bt_back);
	    backBtn.setVisibility(View.GONE);
	    
		ipAddressText = (TextView) findViewById(R.id.ip_adress_text);
        
        Button disconnectButton = (Button) findViewById(R.id.disconnect_ftp);
        disconnectButton.setOnClickListener(disconnectListener);
	}

    public void startServer() {
        // Clear the last error and set the chroot directory
        org.swiftp.d.setLastError(null);
        File chrootDir = new File(org.swiftp.s.Fl);
        // If the path is not a directory, nothing is started and the address text stays unchanged.
        if (chrootDir.isDirectory()) {
            org.swiftp.d.setChrootDir(chrootDir);
            Intent serverService = new Intent(context, FTPServerService.class);
            if (!FTPServerService.isRunning()) {
                // Shows a toast when storage is not mounted; the service is started only in the
                // mounted case, so the warning and the start never happen together.
                warnIfStorageUnavailable();

                String state = android.os.Environment.getExternalStorageState();
                if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
                    context.startService(serverService);
                }
            } else {
                // Already running, so the address can be shown right away.
                this.updateUi();
            }
        }
    }

    final void confirmDisconnect() {
        DialogUtil.showConfirmDialog(this,null,getResources().getString(R.string.disconnect_ftp_message),new DisconnectConfirmListener(this),new DisconnectCancelListener(this),null);
    }

    private void warnIfStorageUnavailable() {
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            LogUtil.logD("FTPConnectActivity",
                    "Warning due to storage state " + state);
            Toast toast = Toast
                    .makeText(this, R.string.toast_storage_warning, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Replaces the default finish with the disconnect confirmation, so back never closes this
        // screen directly.
        confirmDisconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        org.swiftp.l.registerClient(handler);
        LogUtil.logD("FTPConnectActivity","Registered for wifi updates");
       
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        
        // Registered on every resume and unregistered in onPause, so each registration is matched.
        mActivity.registerReceiver(wifiStateReceiver, intentFilter);
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also done in onDestroy, so unregisterClient may receive the same handler twice.
        org.swiftp.l.unregisterClient(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.swiftp.l.unregisterClient(handler);
    }

}
