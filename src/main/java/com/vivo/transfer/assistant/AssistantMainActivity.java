/*
 * Menu screen with four rows. The FTP and Wi-Fi rows open their screens only when Wi-Fi is
 * enabled; otherwise a confirm dialog about disabled Wi-Fi is shown. The USB row starts the
 * development settings action, and the SMS row opens MessCollectionActivity. initViews hides the
 * SMS row depending on the device model or the language.
 */
package com.vivo.transfer.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.PcFtpRemote.FTPServerService;
import com.vivo.transfer.PcFtpRemote.FtpControlActivity;
import com.vivo.transfer.util.AppConfig;
import com.vivo.transfer.util.DialogUtil;

import java.util.Locale;

public class AssistantMainActivity extends Activity implements View.OnClickListener  {
    
	/**
	 * Static, so the activity instance is held beyond this object; onCreate assigns it before
	 * passing it to setContext.
	 */
	private static Context appContext;
	private RelativeLayout ftpLayout,usbLayout,smsLayout,wifiLayout;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_assistant_main);
        appContext=this;
        // setContext is given the activity before initViews runs, so the click handlers are not
        // wired until after this call.
        org.swiftp.d.setContext(appContext);
        
        initViews();
    }
    
    protected void initViews(){
    	
    	TextView topTitle  = (TextView)findViewById(R.id.tv_title);
		topTitle.setText(R.string.sliding_menu_assistant);
		
		Button editButton  = (Button)findViewById(R.id.bt_operate);
	    editButton.setVisibility(View.GONE);
	    
	    ftpLayout=(RelativeLayout)findViewById(R.id.rl_ftp);
	    wifiLayout=(RelativeLayout)findViewById(R.id.rl_wifi);
	    usbLayout=(RelativeLayout)findViewById(R.id.rl_usb);
	    smsLayout=(RelativeLayout)findViewById(R.id.rl_sms);
	    
	    ftpLayout.setOnClickListener(this);
	    wifiLayout.setOnClickListener(this);
	    usbLayout.setOnClickListener(this);
	    smsLayout.setOnClickListener(this);
	    
	    ImageButton backBtn = (ImageButton) findViewById(R.id.bt_back);
	    // Back handling is delegated to BackClickListener, which receives this activity.
	    backBtn.setOnClickListener(new BackClickListener(AssistantMainActivity.this));
	    
	    // A known model name decides alone: for example, a name ending in "EX" hides the SMS row.
	    // Without a model name, the row stays only when the default language is "zh".
	    if(AppConfig.hasModelName){
	    	if(AppConfig.modelName.endsWith("EX")){
	    		smsLayout.setVisibility(View.GONE);
	    	}
	    }else{	    
	    	Locale currentLanguage = Locale.getDefault();
	        currentLanguage.getLanguage();
	    	if(!Locale.getDefault().getLanguage().equals("zh")){
	    		smsLayout.setVisibility(View.GONE);
	    	}
	    }
    }

    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_ftp:
			checkWlanAndCon(FtpControlActivity.class);
		    break;
		case R.id.rl_wifi:
			checkWlanAndCon(WifiConnectActivity.class);
		    break;
		case R.id.rl_usb:
			 Intent usbIntent=new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
			 startActivity(usbIntent);
		     break;
		case R.id.rl_sms:
			 Intent smsIntent=new Intent(this,MessCollectionActivity.class);
			 startActivity(smsIntent);
		     break;
		default:
			break;
		}
	}
    /**
     * c is the activity class to open, for example FtpControlActivity.class from the FTP row. It
     * is started only when FTPServerService reports Wi-Fi enabled; otherwise the dialog offers
     * WifiSettingsListener on confirm and DialogCancelListener on cancel.
     */
    public void checkWlanAndCon(Class c){
    	if(FTPServerService.isWifiEnabled()){
    		Intent intent=new Intent(this,c);
			startActivity(intent);
    	}else{
    		DialogUtil.showConfirmDialog(this, null, getResources().getString(R.string.toast_wifi_disabled),new WifiSettingsListener(this),new DialogCancelListener(this),null);
    	}
    } 
 }
