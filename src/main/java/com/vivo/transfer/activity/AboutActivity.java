/*
 * Shows the about screen: the header title, a version label built from the app name and
 * DeviceInfo's version name, a hidden operate button, and a back button wired to
 * BackClickListener.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.util.DeviceInfo;

public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView; requesting a window feature after
        // content is set makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        initViews();

    }

    protected void initViews() {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(R.string.sliding_menu_about);

         String appName = getResources().getString(R.string.app_name);
         String appslogan = getResources().getString(R.string.app_name);
         // The label joins the app name, two spaces, "V" and the version name, so an app name "X"
         // with version "1.2" shows "X  V1.2".
         String versionName = DeviceInfo.getVerName(this);
        ((TextView) findViewById(R.id.tv_version)).setText(appName + "  V" + versionName);

        ((Button) findViewById(R.id.bt_operate)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.bt_back)).setOnClickListener(new BackClickListener(this));
    }
}
