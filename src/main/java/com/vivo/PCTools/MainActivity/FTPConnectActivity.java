package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.PcFtpRemote.FTPServerService;
import com.vivo.PCTools.R;
import com.vivo.PCTools.util.DialogUtils;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.net.InetAddress;

import org.swiftp.Defaults;
import org.swiftp.Globals;
import org.swiftp.UiUpdater;

@SuppressWarnings("deprecation")
public class FTPConnectActivity extends Activity {

    /**
     * Both fields are set to this in onCreate and are used from the dialog and listener callbacks.
     */
    private Context context = null;
    private Activity activity = null;
    TextView ipAddressText = null;
    TextView placeholderText = null;
    int[] emptyIntArray = new int[0];

    public void initView() {
        // Toolbar
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.vivo_module_ftp);
        ((Button) findViewById(R.id.bt_operate)).setText("");
        ImageView backBt = (ImageView) findViewById(R.id.bt_back);
        backBt.setVisibility(View.GONE);
        ipAddressText = (TextView) findViewById(R.id.ip_adress_text);
        Button disconnect_ftp = (Button) findViewById(R.id.disconnect_ftp);
        disconnect_ftp.setOnClickListener(disconnectListener);

    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly. It opens the same confirmation as the
        // disconnect button, so choosing cancel keeps the screen.
        showDisconnectDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 取消标题栏
        setContentView(R.layout.activity_assistant_ftp);
        context = this;
        activity = this;

        initView();

        // Must follow initView, because startServer may call updateUi, which writes to
        // ipAddressText.
        startServer();

    }

    private View.OnClickListener disconnectListener = new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             showDisconnectDialog();
                                                         }
                                                     };

    private void showDisconnectDialog() {
        DialogUtils.showConfirmDialog(this, null, getResources().getString(R.string.disconnect_ftp_message),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The service is stopped only if it is running, but the screen finishes in
                    // either case once the user confirms.
                    if (FTPServerService.isRunning()) {
                        Intent serverService = new Intent(context, FTPServerService.class);
                        context.stopService(serverService);
                        ipAddressText.setText("");
                    }
                    activity.finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is also unregistered here, in addition to onStop.
        UiUpdater.unregisterClient(uiHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop unregisters the handler, so registering here again on every resume keeps updates
        // flowing after the screen returns from the background.
        UiUpdater.registerClient(uiHandler);
        LogUtil.logD("FTPConnectActivity", "Registered for wifi updates");

        IntentFilter wifiFilter = new IntentFilter();

        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The Wi‑Fi state broadcast is sticky, so onReceive, and with it updateUi, normally runs
        // right after each registration as well as on later changes.
        activity.registerReceiver(wifiReceiver, wifiFilter);

    }

    // When the wifi connects or disconnects, we want to update the UI
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            LogUtil.logD("FTPConnectActivity", "Wifi status broadcast received");
            updateUi();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        activity.unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        UiUpdater.unregisterClient(uiHandler);
    }

    private void showStorageWarning() {
        String state = Environment.getExternalStorageState();
        // Only shows a warning. startServer checks the mount state again on its own before
        // starting the service.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            // Alert the user that sdcard is needed
            LogUtil.logD("FTPConnectActivity", "Warning due to storage state " + state);
            Toast toast = Toast.makeText(this, R.string.toast_storage_warning,
                Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Clears the last error first. The service starts only if the directory at Defaults.chrootDir
     * exists and external storage is mounted. If the service is already running, this only
     * refreshes the address.
     */
    public void startServer() {
        Globals.setLastError(null);
        File chrootDir = new File(Defaults.chrootDir);
        if (chrootDir.isDirectory()) { // Only start with a valid
                                       // mount point
        } else {
            return;
        }
        Intent serverService = new Intent(context, FTPServerService.class);

        // The chroot directory is stored in Globals before the service is started or the address
        // is refreshed.
        Globals.setChrootDir(chrootDir);
        if (!FTPServerService.isRunning()) {
            // Before we start the service, confirm that we have a
            // sdcard, otherwise warn the user
            showStorageWarning();
            // The toast does not block. With unmounted storage, the service stays stopped and no
            // address is shown.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                context.startService(serverService);
            }
        } else { // If the server is already running then display
                 // the IP
            updateUi();
        }
    }

    public void updateUi() {
        Intent serverService = new Intent(context, FTPServerService.class);
        if (FTPServerService.isRunning()) {
            LogUtil.logD("FTPConnectActivity", "startServer: server is running");
            InetAddress address = FTPServerService.getWifiIp();

            if (address != null) {
                String iptext = ":" + FTPServerService.getPort();
                ipAddressText.setText("ftp://" + address.getHostAddress()
                        + (FTPServerService.getPort() == 21 ? "" : iptext));
            } else { // Null address = no wifi
                // No Wi‑Fi address while the service runs ends the session: the service stops, the
                // text is cleared and the screen closes. A disconnect broadcast therefore shuts
                // everything down.
                context.stopService(serverService);
                ipAddressText.setText("");
                activity.finish();
            }
        }
    }

    /**
     * What 0: removes any queued duplicates of 0 and then refreshes once. What 1: only drops
     * pending messages of type 1. Any other code is ignored.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                removeMessages(0);
                updateUi();
                break;
            case 1:
                removeMessages(1);
                break;
            default:
                break;
            }

        }
    };
}
