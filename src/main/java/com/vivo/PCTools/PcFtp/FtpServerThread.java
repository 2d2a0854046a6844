/*
 * Accepts FTP client connections on port 2121 and hands each socket to a new FtpRemoteConnection
 * thread, which it tracks in a list. Over USB it binds to loopback. Otherwise Wi-Fi must be
 * enabled and have an address, which it binds to, or run() returns at once. stopFtpServer clears
 * ftpworking and closes the listening socket, which unblocks accept with a SocketException and
 * ends run().
 */
package com.vivo.PCTools.PcFtp;
import com.vivo.PCTools.Ftp.WifiUtil;
import com.vivo.PCTools.FtpRemote.FtpRemoteConnection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.vivo.PCTools.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class FtpServerThread extends Thread 
{
	public static final int FTP_PORT = 2121;
	/**
	 * Written by the server thread, and closed and nulled by other threads through stopFtpServer
	 * or destroy.
	 */
	private volatile ServerSocket ftpsocket = null;
	private List<FtpRemoteConnection> ftpConnThreads = new ArrayList<FtpRemoteConnection>();
	private String localhost = "127.0.0.1";	
	protected static WifiManager.WifiLock wifiLock = null;	
	private Context mcontext = null;
	private int  nowlinkflag = 0;
	public volatile boolean ftpworking = false;
	
	public FtpServerThread(int linkflag,Context paramcontext)
	{
		nowlinkflag = linkflag;
		mcontext = paramcontext;
		ftpworking = true;
	}
	
	@Override
	public void run()
	{
		LogUtil.logD("", "Have crate FtpServer Thread ");
		Socket client = null;
		if (nowlinkflag == FtpService.LINK_USB) 
		{
			localhost = "127.0.0.1";
		}
		else
		{
			if(!WifiUtil.isWifiEnabled(mcontext))
				return;
			InetAddress wifiIp = WifiUtil.getWifiIp(mcontext);
			localhost = wifiIp == null ? null : wifiIp.getHostAddress();
			takeWifiLock();			
			takeWakeLock();
			if (localhost == null)
			{
				releaseWifiLock();
				releaseWakeLock();
				return;
			}
		}
		try
		{
			ServerSocket ss = new ServerSocket(FTP_PORT, 50, InetAddress.getByName(localhost));
			ftpsocket = ss;
			LogUtil.logD("FtpServer", "listening port: " + FTP_PORT);
			// The flag is read only between accepts; a blocked accept ends only when the socket is
			// closed.
			while(ftpworking)
			{
				client = ftpsocket.accept();
				FtpRemoteConnection newFTPConn = new FtpRemoteConnection(client,localhost,mcontext);
				newFTPConn.start();
				registerSessionThread(newFTPConn);
			}
			ss.close();
		}
		catch(SocketException se)
		{
			releaseWifiLock();
			releaseWakeLock();
			LogUtil.logD("FtpServer", "SocketException: " + se.getMessage());
		}
		catch(Exception e)
		{
			releaseWifiLock();
			releaseWakeLock();
			LogUtil.logD("FtpServer", "Exception: ftpsocket " + e.getMessage());
		}
		// client holds only the most recently accepted socket, and it is closed once the loop
		// ends.
		if (client != null)
		{
			try
			{
				client.close();
			}
			catch(IOException ioe)
			{
				releaseWifiLock();
				releaseWakeLock();
				LogUtil.logD("FtpServer", "IOException: client " + ioe.getMessage());
			}
		}
		
		if (nowlinkflag == FtpService.LINK_WIFI)
		{
			releaseWifiLock();
			releaseWakeLock();
		}
	}
	
	/**
	 * Before adding the new session, it joins and closes every session thread that has finished.
	 * Those are removed in a second pass, because removing inside the for-each would throw
	 * ConcurrentModificationException.
	 */
	public void registerSessionThread(FtpRemoteConnection ftpConnect)
	{
		synchronized(this)
		{
			List<FtpRemoteConnection> toBeRemoved = new ArrayList<FtpRemoteConnection>();
			for(FtpRemoteConnection ftpConn : ftpConnThreads) {
				if(!ftpConn.isAlive()) {
					Log.d("FtpServer", "Cleaning up finished session...");
					try {
						ftpConn.join();
						LogUtil.logD("FtpServer", "Thread joined");
						toBeRemoved.add(ftpConn);
						ftpConn.closeSocket();
					} catch(InterruptedException e) {
						LogUtil.logD("FtpServer", "Interrupted while joining");
					}			
				}
			}
			// Remove the references from the main session list
			for(FtpRemoteConnection removeThread : toBeRemoved){
				ftpConnThreads.remove(removeThread);	
			}		
			ftpConnThreads.add(ftpConnect);
		}
		LogUtil.logD("FtpServer","Registered session thread");
	}
	
	/**
	 * Closes the listening socket like stopFtpServer but leaves ftpworking set; run() still ends,
	 * through the exception from accept.
	 */
	public void destroy()
	{
		if(ftpsocket != null)
		{
			try
			{
				ftpsocket.close();
				ftpsocket = null;
				releaseWifiLock();
				releaseWakeLock();
			}
			catch(IOException e)
			{
				LogUtil.logD("FtpServer", "IOException: ftpsocket " + e.getMessage());
			}
			ftpsocket = null;
		}	
	}
	
	private void takeWifiLock()
	{
	}
	
	private void releaseWifiLock()
	{
	}
	
	private void takeWakeLock(){}
	
	private void releaseWakeLock(){}
	
	public void stopFtpServer()
	{
		ftpworking = false;
		if(ftpsocket != null)
		{
			try
			{
				ftpsocket.close();
				ftpsocket = null;
				releaseWifiLock();
				releaseWakeLock();
			}
			catch(IOException e)
			{
				LogUtil.logD("FtpServer", "IOException: ftpsocket " + e.getMessage());
			}
			ftpsocket = null;
		}
	}
}
