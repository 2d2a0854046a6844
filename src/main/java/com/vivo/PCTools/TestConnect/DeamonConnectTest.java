/*
 * Answers a connect request from the PC that sets up the long-lived connection. HandleMessage
 * registers the request's channel with the server and stores its id and the PC's IP address in
 * shared static fields. It then shows a status-bar icon and sends the request back to the PC with
 * the app's version name appended.
 */
package com.vivo.PCTools.TestConnect;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;
import com.vivo.PCTools.server.Notify;
import com.vivo.PCTools.server.Server;
import com.vivo.PCTools.server.ServerService;
import com.vivo.PCTools.util.LogUtil;

import java.net.InetSocketAddress;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

/**
 * 设置长连接用于保持与PC端的连接
 */
public class DeamonConnectTest extends BaseWorker {
	private static final String TAG = DeamonConnectTest.class.getSimpleName();
	public static volatile boolean alive = false; // 是否存活
	/**
	 * Id of the most recently registered keep-alive channel; starts at -1 and is overwritten on
	 * each HandleMessage call.
	 */
	public static volatile int aliveChannelID = -1;

	public DeamonConnectTest(Protocal recv, Channel channel,
			 Context context) {
		super(recv, channel, context);
	}

	@Override
	public void HandleMessage() {
		Server.getInstance().getAllChannels().add(channel);
		aliveChannelID = channel.getId();
		Server.PCIP = ((InetSocketAddress) channel.getRemoteAddress()).getAddress().getHostAddress();
		Notify notify = new Notify();
		notify.showNotification(ServerService.getService(), ServerService.mNM);// 在系统通知栏显示图标 
		
		// Used as the reply when the package lookup fails, so a version string is still sent to
		// the PC.
		String packageversion = "1.0";
		try {
			packageversion = mContext.getPackageManager().getPackageInfo("com.vivo.PCTools", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.logE(TAG, "get version failure");
		}
		// The version text becomes both the appended payload and the header length before the
		// received protocol object is sent back.
		recv.setAppend(packageversion.getBytes(),packageversion.length());
		recv.setHeadLength((short) packageversion.length());
		SendToPC(recv);

	}

	@Override
	public void onCreateXmlFile(XmlSerializer serializer, int xmlId) {
	}

}
