/*
 * Shows the phone's first non-loopback IPv4 address as a code, starts the server service and puts
 * the application in its Wifi state. EncryptedText builds the code: each octet becomes two
 * uppercase hex digits through DecimalTurnHex, chang and stringTurnDoubleStr, and the eight
 * characters are XORed with a repeating four-character key. A receiver registered in onResume and
 * unregistered in onPause shows a confirmation dialog for one broadcast action, so those two calls
 * must stay paired. The disconnect button, or back while the PC helper is connected, opens a
 * dialog whose confirmation returns to IndicatorTabActivity, stops the server service and
 * finishes.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.BaseApplication.AppState;
import com.vivo.PCTools.util.DialogUtils;
import com.vivo.PCTools.util.ServiceControl;
import com.vivo.PCTools.util.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WifiConnectActivity extends Activity {
  Activity                  mActivity;

  /**
   * Set only by onBackPressed; startServer declares a local of the same name instead.
   */
  BaseApplication appInstance;

  TextView ipAddressText = null;
  TextView statusText    = null;
  private IntentFilter ipFilter;
  int[]                     selectedIndexes   = new int[0];
  /**
   * Created once with the activity and reused across resumes; registered in onResume and
   * unregistered in onPause.
   */
  private BroadcastReceiver mReceiver = new WifiStateReceiver(this);

  private View.OnClickListener   disconnectClickListener = new DisconnectClickListener(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must run before setContentView, or Android throws an
    // AndroidRuntimeException.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_assistant_wifi);
    mActivity = this;
    // initView needs the views from setContentView and computes the code once; onResume only
    // replaces it when no IPv4 address is found.
    initView();
    startServer();
  }

  public void initView() {
    TextView title = (TextView) findViewById(R.id.tv_title);
    title.setText(R.string.vivo_module_wifi);
    Button operateButton = (Button) findViewById(R.id.bt_operate);
    operateButton.setText("");
    ImageButton backButton = (ImageButton) findViewById(R.id.bt_back);
    backButton.setVisibility(View.GONE);

    ipAddressText = (TextView) findViewById(R.id.ip_adress_text);
    // Null when the phone has no IPv4 address, and the text view then stays empty until onResume
    // sets the fallback string.
    String encryptedText = EncryptedText();
    ipAddressText.setText(encryptedText);

    Button disconnect = (Button) findViewById(R.id.disconnect_wifi);
    disconnect.setOnClickListener(disconnectClickListener);
  }

  public void startServer() {
      ServiceControl.startServerService(WifiConnectActivity.this);

      // This local shadows the appInstance field, which stays unset here.
      BaseApplication appInstance = (BaseApplication)WifiConnectActivity.this.getApplication();
      appInstance.setmWifiConnectActivityInstance(this);
      appInstance.setAppState(AppState.Wifi);

  }

  /**
   * Shared by the disconnect button and onBackPressed; the dialog has no title, confirming runs
   * DisconnectConfirmListener and the other choice only dismisses.
   */
  final void showDisconnectDialog() {
    String title = null;
    String msg = getResources().getString(R.string.disconnect_wifi_message);
    DialogInterface.OnClickListener clickListener = new DisconnectConfirmListener(this);
    DialogInterface.OnClickListener cancelListener = new DismissListener(this);
    DialogInterface.OnClickListener nagetiveListener = null;

    DialogUtils.showConfirmDialog(this,
            title,
            msg,
            clickListener,
            cancelListener,
            nagetiveListener);

  }

  public String getLocalMacAddress() {
    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifi.getConnectionInfo();
    String macAddress = info.getMacAddress();
    return macAddress;
  }


  public String EncryptedText() {
      final char[] key = { 'K', 'E', 'Y', '0', };
      String ipAddress = getIPAddress();
      String showIp = null;
      if(ipAddress != null){
          // The split yields four parts because getIPAddress returns only Inet4Address values in
          // dotted form.
          final String[] ipSplit = ipAddress.split("\\.");
          String ip1 = ipSplit[0];
          String ip2 = ipSplit[1];
          String ip3 = ipSplit[2];
          String ip4 = ipSplit[3];
          Log.d("WifiConnectActivity", "IpAdress of the phone :"
                  + ipAddress.toString());
          String ipStr = stringTurnDoubleStr(DecimalTurnHex(Integer.parseInt(ip1)))
                  + stringTurnDoubleStr(DecimalTurnHex(Integer.parseInt(ip2)))
                  + stringTurnDoubleStr(DecimalTurnHex(Integer.parseInt(ip3)))
                  + stringTurnDoubleStr(DecimalTurnHex(Integer.parseInt(ip4)));
          showIp = XOR(ipStr, key);
      }
      return showIp;
  }

  /**
   * Left-pads one-character hex to two, so every octet adds exactly two characters: 1 gives 01;
   * longer input comes back unchanged.
   */
  public String stringTurnDoubleStr(String str) {
      if (str.length() < 2) {
          return "0" + str;
      } else {
          return str;
      }
  }

  /**
   * Character i is XORed with key[i % key.length], so the key repeats and the output keeps the
   * input's length; an empty key makes i % keyLen throw ArithmeticException.
   */
  public String XOR(String plaintText, char[] key) {
      String encryrotText = "";
      int keyLen = key.length;
      int i = 0;

      while (i < plaintText.length()) {
          int c = plaintText.charAt(i) ^ key[i % keyLen];
          encryrotText += (char) c;
          i++;
      }
      return encryrotText;
  }

  /**
   * Unlike getIPAddress, returns the first non-loopback address of any family, so it may be IPv6;
   * null when none is found or enumeration throws SocketException.
   */
  public String getLocalIpAddress() {
    try{
      for (Enumeration<NetworkInterface> en = NetworkInterface
          .getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface nif = en.nextElement();
        for (Enumeration<InetAddress> infeInetAddresses = nif.getInetAddresses(); infeInetAddresses
            .hasMoreElements();) {
          InetAddress inetAddress = infeInetAddresses.nextElement();
          if (!inetAddress.isLoopbackAddress()) {
            return inetAddress.getHostAddress().toString();
          }
        }
      }
    } catch (SocketException ex) {
      Log.e("WifiPreference IpAddress", ex.toString());
    }
    return null;
  }

  /**
   * Converts a non-negative int to uppercase hex without leading zeros. For 168 the counting loop
   * sets b to 1, then the while loop stores chang(8) = 8, finds 168 / 16 = 10 below 16 and returns
   * chang(10) + 8 = A8; for 256 it stores two zeros and returns 100.
   */
  public  String  DecimalTurnHex(int val){

      String resultStr;
      if(val<16){

          resultStr = chang(val);

      }else {
          // b counts the hex digits after the leading one, which sizes char1 exactly.
          int b=0;
          for (int a=val; a>=16; a=a/16){
              b++;
          }
          String[]    char1=new String[b];
          b=0;
          while (true){
              int a=val/16;
              char1[b]=chang(val%16);
              b++;
              if(a<16){
                  resultStr=chang(a);

                  // lower digits were collected first, so append them in reverse
                  for(int j=char1.length-1;j>=0;j--){
                      resultStr+=char1[j];
                  }
                  return resultStr;

              }
              val=a;
          }

      }
      return resultStr;

  }
  /**
   * Maps 10 to 15 to A to F and anything else to its decimal string; for non-negative input
   * DecimalTurnHex only passes 0 to 15.
   */
  public String chang(int  k){

      String resultStr1="";

      switch (k){

          case 10:

              resultStr1="A";

              break;

          case 11:

              resultStr1="B";

              break;

          case 12:

              resultStr1="C";

              break;

          case 13:

              resultStr1="D";

              break;

          case 14:

              resultStr1="E";

              break;

          case 15:

              resultStr1="F";

              break;

          default:

              resultStr1=String.valueOf(k);

              break;

      }

      return  resultStr1;

  }

  @Override
  public void onBackPressed() {
    appInstance = BaseApplication.getInstance();
    // While the PC helper is connected, back is consumed and the disconnect dialog shown;
    // otherwise the default back handling runs.
    if (appInstance.isPCHelperConnnected()) {
      showDisconnectDialog();
      Log.d("WifiConnectActivity", "====disconnect wlan====");
      return;
    }
    Log.d("WifiConnectActivity", "====onBackPressed=====");
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    Log.d("WifiConnectActivity", "OnPause");
    super.onPause();
    // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    unregisterReceiver(mReceiver);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d("WifiConnectActivity", "onResume");
    // Rechecked on every resume, so the fallback message replaces the code whenever no IPv4
    // address is available.
    String ipAddress = getIPAddress();
    if (ipAddress == null) {
        Log.d("WifiConnectActivity", "[Error] VIVO  deamon can not start because the wifi connection is not available: ");
      TextView authCodeTv = (TextView) this.findViewById(R.id.ip_adress_text);
      authCodeTv.setText(R.string.auth_code_not_create);
    }
    ipFilter = new IntentFilter();
    ipFilter.addAction("com.android.requests_wifi_connect");
    registerReceiver(mReceiver, ipFilter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LogUtil.logD("WifiConnectActivity", "wifi main activity is on destory");
    BaseApplication main = (BaseApplication) getApplication();
    // DisconnectConfirmListener also calls this before finish, so on that path it runs twice.
    main.setActivityInstanceNull();
  }

  /**
   * Returns the first address that is both non-loopback and IPv4 across all interfaces; null when
   * none exists or enumeration throws SocketException.
   */
  private String getIPAddress() {
    try {
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
          NetworkInterface nif = en.nextElement();
          Enumeration<InetAddress> inet = nif.getInetAddresses();
          while (inet.hasMoreElements()) {
            InetAddress ip = inet.nextElement();
            if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
              return ip.getHostAddress().toString();
            }
          }
        }
      } catch (SocketException e) {
        e.printStackTrace();
      }
    return null;
  }
  /** A Wi-Fi connect request from the PC: asks the user, whose answer changes nothing here. */
  static class WifiStateReceiver extends BroadcastReceiver {
    private final WifiConnectActivity activity;

    WifiStateReceiver(WifiConnectActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.android.requests_wifi_connect".equals(intent.getAction())) {
        LogUtil.logD("WifiConnectActivity", "receive action " + intent.getAction());
        DialogUtils.showConfirmDialog(activity, activity.getString(R.string.request_title),
            activity.getString(R.string.request_message), new DismissListener(activity),
            new DismissListener(activity), null);
      }
    }
  }

  static class DisconnectClickListener implements View.OnClickListener {
    private final WifiConnectActivity activity;

    DisconnectClickListener(WifiConnectActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.showDisconnectDialog();
    }
  }

  /** Back to the start screen, and the PC connection stops. */
  static class DisconnectConfirmListener implements DialogInterface.OnClickListener {
    private final WifiConnectActivity activity;

    DisconnectConfirmListener(WifiConnectActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // FLAG_ACTIVITY_SINGLE_TOP reuses IndicatorTabActivity if it is already on top instead of
      // stacking a new one; the server service is stopped after that start is requested, then this
      // activity finishes.
      Intent intent = new Intent(activity, IndicatorTabActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      activity.startActivity(intent);
      ((BaseApplication) activity.getApplication()).setActivityInstanceNull();
      ServiceControl.stopServerService(activity);
      activity.finish();
    }
  }

  /** Only closes the dialog. */
  static class DismissListener implements DialogInterface.OnClickListener {
    DismissListener(WifiConnectActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  }
}
