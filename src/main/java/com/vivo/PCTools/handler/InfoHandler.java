/*
 * Answers the PC's info message. It registers the channel with PcServer, records the channel id
 * and remote host address, and shows the connection notification. When permissions are still
 * denied, it opens AssistantMainActivity with their list. The incoming packet is reused as the
 * reply, carrying this app's version name in its append and the authorization state in its reply
 * code. connectionId is static and holds the id of the most recently handled channel.
 */
package com.vivo.PCTools.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.vivo.PCTools.MainActivity.AssistantMainActivity;
import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.Pcserver.NotifyHelper;
import com.vivo.PCTools.Pcserver.PcServer;
import com.vivo.PCTools.Pcserver.ServerService;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class InfoHandler extends MessageWorker {
	private Context context3;
		
	public InfoHandler(Packet p, Channel c, Context context) {
		super(p, c, context);
		context3 = context;
	}
	
	private static final String TAG = InfoHandler.class.getSimpleName();
	public static volatile boolean isConnected = false;
    public static volatile int connectionId = -1;
	public void HandleMessage() {
		PcServer.getInstance().getAllChannels().add(channel);
        connectionId = channel.getId();
        InetAddress address = ((InetSocketAddress) channel.getRemoteAddress()).getAddress();
        PcServer.text = address.getHostAddress();
        NotifyHelper notifyHelper = new NotifyHelper();
		notifyHelper.showNotification(ServerService.getService(),ServerService.notificationManager);
        
		SharedPreferences prefs = getmContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean hasAuthorize = prefs.getBoolean("hasAuthorize", false);
		
		List<String> denied=AssistantMainActivity.getUnAllowedPermissions(context3);
		if(denied!=null&&denied.size()>0){
			Intent intent = new Intent();
	        intent.setClass(context3, AssistantMainActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // The cast requires getUnAllowedPermissions to return an ArrayList; any other List
	        // type would throw ClassCastException.
	        intent.putStringArrayListExtra("denied", (ArrayList<String>) denied);
	        context3.startActivity(intent);
		}
		
		String version="";
		try {
			version = context.getPackageManager().getPackageInfo("com.vivo.PCTools", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.logE(TAG, "get version failure");
			// If the package lookup fails, "1.00.00" is reported instead.
			version="1.00.00";
		}
		packet.setAppend(version.getBytes(), version.length());
		// Head length is the version's character count, which equals its byte count only for
		// single-byte characters; "1.00.00" gives 7.
		packet.setHeadLength((short)version.length());
		// Reply code 1 tells the PC that hasAuthorize was set earlier by
		// AuthorizeHandler.SetAuthor, and 0 that it was not.
		if(hasAuthorize){
			packet.setRelyCode((byte) 0x01);
		}else{			
			packet.setRelyCode((byte) 0x00);
		}	
		SendToPC(packet);
	}

	@Override
	public void onCreateXmlFile(XmlSerializer serialize, int type) {
		
	}

}
