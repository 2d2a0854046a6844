/*
 * Main menu screen of the PC tools app. onCreate stores this activity in a static field, hands it
 * to Globals, wires four image buttons and then asks for any of five read permissions that are not
 * yet granted. The Wi‑Fi and FTP entries go through checkWlanAndCon, which opens the target screen
 * only when FTPServerService reports Wi‑Fi enabled; otherwise it offers a dialog that leads to the
 * system Wi‑Fi settings. The SMS entry opens the message collection screen directly, and the USB
 * entry opens developer settings. A later intent with a "denied" list runs the permission request
 * again for that list.
 */
package com.vivo.PCTools.MainActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.PcFtpRemote.FTPServerService;
import com.vivo.PCTools.R;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.DialogUtils;
import com.vivo.PCTools.util.WifiLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.swiftp.Globals;

public class AssistantMainActivity extends Activity implements View.OnClickListener {
    private ImageView          ftpIcon;
    private ImageView          wifiIcon;
    private ImageView          usbIcon;
    private ImageView          smsIcon;
    private RelativeLayout     smsLayout;
    /**
     * Set to this activity in onCreate before Globals.setContext runs, so Globals gets the same
     * instance that is stored here.
     */
    private static Context appContext;

    /**
     * Requests each listed permission that is not yet granted, together in a single request
     * with request code 0. If any permission reports that a rationale should be shown, the app
     * details settings screen is also opened so the user can grant it there. A null list requests
     * nothing and opens nothing.
     */
    private void requestUnallowedPermissions(List<String> unallowedPermissions) {
        boolean shouldShowRequestPermissions = false;
        if (unallowedPermissions != null) {
            List<String> toRequest = new ArrayList<String>();
            for (String permission : unallowedPermissions) {
                // The rationale flags are OR-ed over every listed permission, including ones
                // already granted. So one true result is enough to open the settings screen after
                // the request.
                shouldShowRequestPermissions |= ActivityCompat
                    .shouldShowRequestPermissionRationale(this, permission);
                int result = ContextCompat.checkSelfPermission(this, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    toRequest.add(permission);
                }
            }
            if (!toRequest.isEmpty()) {
                ActivityCompat.requestPermissions(this, toRequest.toArray(new String[toRequest.size()]), 0);
            }
        }
        if (shouldShowRequestPermissions) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Checks a fixed set of five permissions (calendar, contacts, phone state, SMS and external
     * storage) and returns the ungranted ones in that order. The list is empty when all are
     * granted and is never null. It is static, so any Context can be used for the check.
     */
    public static List<String> getUnAllowedPermissions(Context ctx) {
        String[] mPermissions = { Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE };
        List<String> unallowedPermissions = new ArrayList<String>();
        for (String permission : mPermissions) {
            int result = ContextCompat.checkSelfPermission(ctx, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                unallowedPermissions.add(permission);
            }
        }
        return unallowedPermissions;
    }

    protected void initViews() {
        ftpIcon = (ImageView) findViewById(R.id.iv_bg_ftp);
        wifiIcon = (ImageView) findViewById(R.id.iv_bg_wifi);
        usbIcon = (ImageView) findViewById(R.id.iv_bg_usb);
        smsIcon = (ImageView) findViewById(R.id.iv_bg_sms);
        smsLayout = (RelativeLayout) findViewById(R.id.rl_sms);
        ftpIcon.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        usbIcon.setOnClickListener(this);
        smsIcon.setOnClickListener(this);
        // The string resource is a format pattern, and its placeholder is filled with the label
        // from WifiLabels.getWIFIString.
        String labelWIFI = String.format(getResources().getString(R.string.vivo_module_btn_wifi),WifiLabels.getWIFIString(this));
        ((TextView) findViewById(R.id.tv_wifi_btn)).setText(labelWIFI);
        //Toolbar
        ImageView backBt = (ImageView) findViewById(R.id.bt_back);
        backBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The finish listener is attached, but the button is then hidden, so it can't be tapped on
        // this screen.
        backBt.setVisibility(View.GONE);

        // SMS entry rule: on BBK devices it is hidden only when the model name ends with "EX". On
        // other devices it is hidden unless the default language is "zh", so a non-BBK phone set
        // to English hides it.
        if (DeviceInfo.isBbk) {
            if (DeviceInfo.bbkModel.endsWith("EX")) {// EX models hide the SMS entry
                smsLayout.setVisibility(View.GONE);
            }
        } else {
            Locale language = Locale.getDefault();
            language.getLanguage();
            String locale_sl = Locale.getDefault().getLanguage();
            if (!locale_sl.equals("zh")) {
                smsLayout.setVisibility(View.GONE);
            }
        }
        TextView version = (TextView) findViewById(R.id.tv_version);
        // getVersion returns "" on failure, and PackageInfo.versionName may be null.
        // TextUtils.isEmpty treats both alike, so the label is cleared instead of showing "v" or
        // "vnull".
        String _versionname = getVersion();
        if (!TextUtils.isEmpty(_versionname)) {
            version.setText("v" + _versionname);
        } else {
            version.setText("");
        }
    }

    // 检查WIFI是否已打开
    public void checkWlanAndCon(final Class<?> mCls) {
        // mCls is the screen to open. When Wi‑Fi is off, the target is not opened at all: the
        // confirm button only opens Wi‑Fi settings with a slide animation, and the user has to tap
        // the entry again afterwards.
        if (FTPServerService.isWifiEnabled()) {
            Intent intent = new Intent(AssistantMainActivity.this, mCls);
            startActivity(intent);
        } else {
            String labelWIFI = String.format(getResources().getString(R.string.toast_wifi_disabled),WifiLabels.getWIFIString(this));
            DialogUtils.showConfirmDialog(this, null, labelWIFI, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                }
            }, new DialogInterface.OnClickListener() {
                // The negative button's handler takes no action of its own.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, null);
        }
    }

    public String getVersion() {
        String versionName = "";
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            // Looks up this app's own package with no flags. Any exception is printed, and the
            // initial "" is returned.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view, so each case must match an id that initViews
        // registered with this listener.
        switch (v.getId()) {
            case R.id.iv_bg_wifi:
                checkWlanAndCon(WifiConnectActivity.class);
                break;
            case R.id.iv_bg_ftp:
                checkWlanAndCon(FTPConnectActivity.class);
                break;
            case R.id.iv_bg_sms:
                Intent intent1 = new Intent(this, MessCollectionActivity.class);
                startActivity(intent1);
                break;
            case R.id.iv_bg_usb:
                // Opens developer settings through an action string. This case has no break, so it
                // falls into default, which only breaks.
                Intent usbIntent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                startActivity(usbIntent);
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, so this call must stay
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_assistant_main);
        appContext = this;
        Globals.setContext(appContext);
        initViews();
        // Runs after initViews, so the screen is built while the permission request is shown.
        requestUnallowedPermissions(getUnAllowedPermissions(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Runs only when an existing instance receives a new intent. The extra must be a
            // String ArrayList, and an intent without "denied" is ignored.
            if(intent.hasExtra("denied")){
                List<String> unallowedPermissions = intent.getStringArrayListExtra("denied");
                requestUnallowedPermissions(unallowedPermissions);
            }
        }
    }
}
