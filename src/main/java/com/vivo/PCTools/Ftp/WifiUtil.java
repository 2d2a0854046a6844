package com.vivo.PCTools.Ftp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WifiUtil
{
	private static Context myContext = null;
	public static boolean isWifiEnabled(Context localContext)
	{
		boolean enabled = false;
		myContext = localContext;
		if(myContext == null)
		{
			throw new NullPointerException("Global context is null");
		}

		WifiManager wifiMgr = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
		if(wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
		{
			ConnectivityManager connManager = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			enabled = wifi.isConnected();
		}
		return enabled;
	}
	
	public static String getIPAddress()
	{
		try
		{
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress ip = (InetAddress) enumIpAddr.nextElement();
					if(!ip.isLoopbackAddress() && (ip instanceof Inet4Address))
					{
						return ip.getHostAddress().toString();
					}
				}

			}
		}
		catch(SocketException ex)
		{
			
		}
		return null;
	}
}
