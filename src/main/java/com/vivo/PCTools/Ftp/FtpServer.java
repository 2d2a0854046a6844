package com.vivo.PCTools.Ftp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.vivo.PCTools.util.Debugger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class FtpServer  extends Thread 
{
	private final int FTP_PORT = 2121;
	private ServerSocket ftpsocket = null;
	private List<FtpConnection> ftpConnThreads = new ArrayList<FtpConnection>();
	private String localhost = "127.0.0.1";	
	protected static WifiManager.WifiLock wifiLock = null;	
	private Context mcontext = null;
	private int  nowlinkflag = 0;
	public boolean ftpworking = false;
	
	public FtpServer(int linkflag,Context paramcontext)
	{
		nowlinkflag = linkflag;
		mcontext = paramcontext;
		ftpworking = true;
	}
	
	@Override
	public void run()
	{
		Debugger.logD("", "Have crate FtpServer Thread ");
		Socket client = null;
		if (nowlinkflag == FtpService.LinkState_USB) 
		{
			localhost = "127.0.0.1";
		}
		else
		{
			if(!WifiUtil.isWifiEnabled(mcontext))
				return;
			localhost = WifiUtil.getIPAddress();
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
			if (nowlinkflag == FtpService.LinkState_USB)
			{
				ftpsocket = new ServerSocket(FTP_PORT, 50, InetAddress.getByName(localhost));
			}
			else
			{
				ftpsocket = new ServerSocket(FTP_PORT);
			}
			Debugger.logD("FtpServer", "listening port: " + FTP_PORT);
			while(ftpworking)
			{
				client = ftpsocket.accept();
				FtpConnection newFTPConn = new FtpConnection(client,localhost,mcontext);
				newFTPConn.start();
				registerSessionThread(newFTPConn);
			}
		}
		catch(SocketException se)
		{
			releaseWifiLock();
			releaseWakeLock();
			Debugger.logD("FtpServer", "SocketException: " + se.getMessage());
		}
		catch(Exception e)
		{
			releaseWifiLock();
			releaseWakeLock();
			Debugger.logD("FtpServer", "Exception: ftpsocket " + e.getMessage());
		}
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
				Debugger.logD("FtpServer", "IOException: client " + ioe.getMessage());
			}
		}
		
		if (nowlinkflag == FtpService.LinkState_WIFI)
		{
			releaseWifiLock();
			releaseWakeLock();
		}
	}
	
	public void registerSessionThread(FtpConnection ftpConnect)
	{
		synchronized(this)
		{
			List<FtpConnection> toBeRemoved = new ArrayList<FtpConnection>();
			for(FtpConnection ftpConn : ftpConnThreads) {
				if(!ftpConn.isAlive()) {
					Log.d("FtpServer", "Cleaning up finished session...");
					try {
						ftpConn.join();
						Debugger.logD("FtpServer", "Thread joined");
						toBeRemoved.add(ftpConn);
						ftpConn.closeSocket();
					} catch(InterruptedException e) {
						Debugger.logD("FtpServer", "Interrupted while joining");
					}			
				}
			}
			// Remove the references from the main session list
			for(FtpConnection removeThread : toBeRemoved){
				ftpConnThreads.remove(removeThread);	
			}		
			ftpConnThreads.add(ftpConnect);
		}
		Debugger.logD("FtpServer","Registered session thread");
	}
	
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
				Debugger.logD("FtpServer", "IOException: ftpsocket " + e.getMessage());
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
				Debugger.logD("FtpServer", "IOException: ftpsocket " + e.getMessage());
			}
			ftpsocket = null;
		}
	}
}
