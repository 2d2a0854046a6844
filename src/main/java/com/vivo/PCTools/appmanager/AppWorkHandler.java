/*
 * Dispatches app-module packets from the PC to AppManager by command byte, using the packet held
 * by the MessageWorker base. AppManager replies through SendMegToPC, which forwards to the
 * inherited SendToPC.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.util.Log;

import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class AppWorkHandler extends MessageWorker {
	private final String tag = "AppWorkHandler";
	private AppManager appManager;

	public AppWorkHandler(Packet p, Channel c, Context context) {
		super(p, c, context);
		LogUtil.logD(tag, "create app workhandler");
		appManager = new AppManager(this.context);

	}

	@Override
	public void onCreateXmlFile(XmlSerializer serialize, int type) {
	}

	public void AppHandlerDoProcess(Packet message) {
		byte subtype = message.getCmd();
		Log.d("AppWorkHandler", "submode = " + subtype);

		// Command 0 lists apps, 2 moves, 3 installs and 4 uninstalls; any other value is ignored
		// and no reply is sent.
		switch (subtype) {
		case 0:
			appManager.appInfoSend(message, this);
			break;
		case 4:// delete app
			appManager.DoCmdUnInstallApp(message,this);
			break;
		case 3:// install from pc
			appManager.DoCmdInstallApp(message,this);
			break;
				
		case 2:// move app
			appManager.DoCmdMoveApp(message,this);
			break;
				
		default:
			break;

		}
		return;
	}

	@Override
	public void HandleMessage() {
			LogUtil.logD(tag, "app store handle mesg");
			AppHandlerDoProcess(packet); 
	}
	
	public void SendMegToPC(Packet megrsult) {
		SendToPC(megrsult);
	}

}
