/*
 * Handles a theme-install request from the PC by starting InstallThemeActivity with the theme path
 * taken from the packet; it writes no XML of its own.
 */
package com.vivo.PCTools.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.PCTools.MainActivity.InstallThemeActivity;
import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.Pcserver.PcServer;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class ThemeInstallHandler extends MessageWorker {
	private final String logTag=ThemeInstallHandler.class.getName();
	public ThemeInstallHandler(Packet packet, Channel channel, Context context) {
		super(packet, channel, context);
		LogUtil.logD(logTag,"new ThemeInstallHandler");
	}

	@Override
	public void onCreateXmlFile(XmlSerializer xml,int version) {


	}


	@Override
	public void HandleMessage() {
		String str;
		try {
			// The path is the first getHeadLengthShort() bytes of the appended data, decoded as
			// UTF-8; if decoding fails, the request is only logged and nothing starts.
			str = new String(packet.getAppend(), 0, packet.getHeadLengthShort(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			
			LogUtil.logD(logTag,e.toString());
			return;
		}
		// The channel joins the server's channel collection, and its id goes into the extras
		// together with the message id, so the activity receives both ids of this request.
		PcServer.getInstance().getAllChannels().add(channel);
		Intent intent = new Intent(context, InstallThemeActivity.class);
		// Starting an activity from a context that is not an Activity requires this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("path", str);
		bundle.putBoolean("DesktopW", true);
		bundle.putBoolean("LockW", true);
		bundle.putInt("msgId", packet.getMegIdInt());
		bundle.putInt("channelId", channel.getId());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
