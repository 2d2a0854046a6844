/*
 * Fragment with two buttons: one opens the WiFi connection screen when the active network is WiFi
 * and otherwise asks the host activity to show dialog 1, the other opens the system developer
 * settings so USB debugging can be switched on. onCreateView must run first, since it stores the
 * activity and wires both listeners.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vivo.PCTools.R;

public class AndroidDaemon extends Fragment
{

	private View mRootView;
	private Activity mActivity;
	private View.OnClickListener WifiListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 1003: connected over WiFi
			if (getConnectionType(getActivity()) == 1003)
			{
				Intent intent = new Intent(getActivity(), WifiConnectActivity.class);
				startActivity(intent);
				// The host activity is finished after starting WifiConnectActivity, so Back does
				// not return to this screen.
				getActivity().finish();
			
			}
			else{
				// Which dialog id 1 shows is decided by the host activity's own dialog callbacks.
				getActivity().showDialog(1);
			}
		}
		
	};
	
	private View.OnClickListener openUsbDebugListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
			// mActivity is only set in onCreateView, so this listener depends on the view having
			// been created.
			mActivity.startActivity(intent);
		}
	};

	// 1001: unknown or other, 1002: mobile, 1003: WiFi
	private int getConnectionType(Context mContext) {
		int connType;
		ConnectivityManager conMan = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		// No active network, or one not yet in the CONNECTED state such as while connecting,
		// yields 1001.
		if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
			connType = 1001;
		} else {
			int netType = networkInfo.getType();
			// There are currently 2 types of connections supported:
			// Mobile or WiFi
			if (netType == ConnectivityManager.TYPE_WIFI) {
				connType = 1003;
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				connType = 1002;
			} else {
				// Any other connected type, for example ethernet, also maps to 1001.
				connType = 1001;
			}
		}
		return connType;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mRootView = inflater.inflate(R.layout.android_daemon, container, false);
		Button wifibtn = (Button) mRootView.findViewById(R.id.androidwifibtn);
		wifibtn.setOnClickListener(WifiListener);
		Button openUsbDebugbtn = (Button) mRootView.findViewById(R.id.open_usb_debug);
		openUsbDebugbtn.setOnClickListener(openUsbDebugListener);
		return mRootView;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}


}
