/*
 * Shows the Wifi-mode main screen. It finds the first non-loopback IPv4 address, turns each octet
 * into two hex digits, XORs that text with a fixed four-character key and displays the result. On
 * creation it registers itself with VivoDaemonApplication, starts the server service and sets the
 * app state to Wifi. While resumed it answers the requests_wifi_connect broadcast with a dialog,
 * and its cancel button leads to an exit dialog that stops the service.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.ServiceExplorer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WifiMainActivity extends Activity {
	TextView showIpAdress = null;
	TextView wifiConnectTitle = null;
	int[] hexInt = new int[] {};

	private IntentFilter mFilter;

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts reach it only while the
	 * screen is in the foreground.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.android.requests_wifi_connect") == true) {
				LogUtil.logD("WifiMainActivity", "++++++++++++receive action");
				// Id 1010 is the connection-request dialog built in onCreateDialog.
				showDialog(1010);
			}
		}

	};

	private OnClickListener WifiListener = new OnClickListener() {
		public void onClick(View v) {
			showDialog(1011);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wifimainactivity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.wifi_titlebar);
		showIpAdress = (TextView) findViewById(R.id.wifi_connect);
		// If no IPv4 address is found this is null; onResume then replaces the text with a hint.
		String encrypted = EncryptedText();
		showIpAdress.setText(encrypted);
		Button wifibtn = (Button) findViewById(R.id.input_cancel);
		wifibtn.setOnClickListener(WifiListener);

		// set the handle
		VivoDaemonApplication vivoApplication = ((VivoDaemonApplication) this
				.getApplication());
		vivoApplication.setmWifiMainActivityInstance(this);

		// start the service
		ServiceExplorer.startServerService(this);

		VivoDaemonApplication vivoDAemonapplication = (VivoDaemonApplication) this
				.getApplication();
		vivoDAemonapplication.setAppState(VivoDaemonApplication.AppState.Wifi);

	}

	public String EncryptedText() {
		char pKey[] = { 'k', 'e', 'y', '0' };
		String IPAdress = getIPAddress();
		String str = null;
		if (IPAdress != null) {
			// Relies on a four-part dotted address, which getIPAddress gives since it returns only
			// Inet4Address values.
			String[] ipSplit = IPAdress.split("\\.");
			Log.d("WifiMainActivity", "IpAdress of the phone :"
					+ IPAdress.toString());
			String str1 = stringTurnDoubleStr(DecimalTurnHex(Integer
					.parseInt(ipSplit[0])));
			String str2 = stringTurnDoubleStr(DecimalTurnHex(Integer
					.parseInt(ipSplit[1])));
			String str3 = stringTurnDoubleStr(DecimalTurnHex(Integer
					.parseInt(ipSplit[2])));
			String str4 = stringTurnDoubleStr(DecimalTurnHex(Integer
					.parseInt(ipSplit[3])));
			// The four-character key repeats, so the eight-character hex string is XORed with it
			// twice over.
			str = XOR(str1 + str2 + str3 + str4, pKey);

		}
		return str;
	}

	public String stringTurnDoubleStr(String str) {
		// Pads a one-digit result such as 5 to 05 so each octet takes exactly two characters.
		if (str.length() < 2) {
			str = "0" + str;
		}
		return str;
	}

	// pKey:密钥 str:要处理的字符串
	public String XOR(String str, char[] pKey) {
		String resultString = "";
		int nKeyLen = pKey.length;
		// Character i is XORed with pKey[i % nKeyLen]; for example, index 5 uses pKey[1], and the
		// output length equals the input length.
		for (int i = 0; i < str.length(); i++) {
			resultString += (char) (str.charAt(i) ^ pKey[i % nKeyLen]);
		}
		return resultString;
	}

	// 十进制换换成十六进制
	public String DecimalTurnHex(int s) {
		String Hex = "";
		if (s < 16) {
			Hex = chang(s);
		} else {
			int n = s;
			int j = 0;
			// Counts the digits after the leading one: for 192, n goes from 192 to 12, so j is 1.
			while (n >= 16) {
				j++;
				n /= 16;
			}
			String[] hexChars = new String[j];
			int i = 0;
			// Stores low digits until the quotient drops below 16, which becomes the leading
			// digit. For 192, 192 % 16 = 0 is stored, s becomes 12, and Hex starts as C.
			while (true) {
				int c = s / 16;
				hexChars[i++] = chang(s % 16);
				s = c;
				if (c < 16) {
					Hex = chang(s);
					break;
				}
			}

			// Low digits were stored first, so they are appended in reverse, turning C and 0 into
			// C0.
			for (int t = hexChars.length - 1; t >= 0; t--) {
				Hex += hexChars[t];
			}
		}
		return Hex;
	}

	/**
	 * Maps 10 to 15 to A to F and prints any other value in decimal, so only inputs 0 to 15 give a
	 * single hex digit.
	 */
	public String chang(int a) {
		String b = "";
		switch (a) {
		case 10:
			b = "A";
			break;
		case 11:
			b = "B";
			break;
		case 12:
			b = "C";
			break;
		case 13:
			b = "D";
			break;
		case 14:
			b = "E";
			break;
		case 15:
			b = "F";
			break;
		default:
			b = String.valueOf(a);
		}
		return b;
	}

	/* create the Dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The Activity's managed-dialog mechanism builds each id once and reuses it on later
		// showDialog calls.
		if (id == 1010) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.user_confirm, null);
			AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
			mDialogBuilder.setTitle(R.string.request_title);
			mDialogBuilder.setView(layout);
			mDialogBuilder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichbutton) {

						}
					});
			mDialogBuilder.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/*
							 * User clicked Cancel button.
							 */

						}
					});
			dialog = mDialogBuilder.create();
		} else if (id == 1011) {
			AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
			mDialogBuilder.setTitle(R.string.Request_type);
			mDialogBuilder.setMessage(getString(R.string.exit_daemon_premit));
			mDialogBuilder.setPositiveButton(2131296303,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichbutton) {

							// Confirming exit launches IndicatorTabActivity, then drops the
							// application's activity references and stops the server service
							// before finishing this screen.
							Intent newIntent = new Intent(
									WifiMainActivity.this,
									IndicatorTabActivity.class);
							// SINGLE_TOP reuses an IndicatorTabActivity already at the top of the
							// task instead of stacking a new one.
							newIntent
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(newIntent);
							((VivoDaemonApplication) getApplication())
									.setActivityInstanceNull();
							ServiceExplorer.stopServerService(WifiMainActivity.this);
							LogUtil.logD("WifiMainActivity", "[OK]onfinish");
							finish();
						}
					});
			// With a null listener the negative button only dismisses the dialog.
			mDialogBuilder.setNegativeButton(2131296304, null);
			dialog = mDialogBuilder.create();
		}
		return dialog;
	}

	/* Stop listening for wifi connection requests while paused */
	protected void onPause() {
		Log.d("WifiMainActivity", "OnPause");
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();	
		Log.d("WifiMainActivity", "onResume");	
		String strwidi_ip = getIPAddress();
		// Checked on every resume, so the hint appears if Wifi dropped while the screen was away.
		// A found address leaves the text set in onCreate.
		if (strwidi_ip == null) {
			Log.d("WifiMainActivity",
					"[Error] VIVO  deamon can not start because the wifi connection is not available: ");
			TextView wifitextView = (TextView) findViewById(R.id.wifi_connect);
			wifitextView.setText(R.string.wifi_connect_hint);
		}

		mFilter = new IntentFilter();
		mFilter.addAction("com.android.requests_wifi_connect");

		registerReceiver(mReceiver, mFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.logD("WifiMainActivity", "wifi main activity is on destory");
		((VivoDaemonApplication) getApplication()).setActivityInstanceNull();
	}

	/* To get the current IP address */
	private String getIPAddress() {
		// Walks interfaces and their addresses in enumeration order and returns the first IPv4
		// non-loopback address as dotted text. It returns null if none exists or if listing
		// interfaces throws.
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface intf = interfaces.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress ip = enumIpAddr.nextElement();
					if (!ip.isLoopbackAddress()
							&& ip instanceof Inet4Address) {
						return ip.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
