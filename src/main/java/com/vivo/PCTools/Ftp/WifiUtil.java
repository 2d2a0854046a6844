/*
 * Reports Wi-Fi status and the device's addresses through Android system services and java.net
 * interfaces. The methods are independent of each other, and only isWifiEnabled writes the shared
 * static context.
 */
package com.vivo.PCTools.Ftp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class WifiUtil
{
	/**
	 * Overwritten by every isWifiEnabled call; no other method here reads it.
	 */
	private static Context myContext = null;
	/**
	 * Returns true only when the radio is in the enabled state and the Wi-Fi NetworkInfo reports
	 * connected, so Wi-Fi that is switched on but not associated yields false.
	 */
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
	
	/** The phone's address on the Wi-Fi network, or null when it has none. */
	public static InetAddress getWifiIp(Context context)
	{
		int ip = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
		if (ip == 0)
		{
			return null;
		}
		// getIpAddress packs the address low byte first, so 0x0101A8C0 becomes bytes C0, A8, 01,
		// 01, which is 192.168.1.1.
		byte[] address = { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
		try
		{
			return InetAddress.getByAddress(address);
		}
		catch (UnknownHostException e)
		{
			return null;
		}
	}

	/**
	 * This is not limited to Wi-Fi. It returns the dotted text of the first non-loopback IPv4
	 * address across all interfaces, or null when there is none or the list cannot be read.
	 */
	public static String getIPAddress()
	{
		try
		{
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress ip = enumIpAddr.nextElement();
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
