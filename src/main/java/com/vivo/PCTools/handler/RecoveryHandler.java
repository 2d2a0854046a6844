/*
 * Relays data-recovery progress from the PC to the device. The request's reply code selects the
 * RESULT values put into two broadcasts and decides whether BaseApplication's recovering flag is
 * set. HeartbeatHandler reads that flag when the connection closes. A reply with code 1 and an
 * empty body is always sent back.
 */
package com.vivo.PCTools.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class RecoveryHandler extends MessageWorker {
	
	private Context context4;
	private BaseApplication app;
	
	public RecoveryHandler(Packet p, Channel c, Context context) {
		super(p, c, context);
		context4 = context;
	}

	@Override
	public void onCreateXmlFile(XmlSerializer serialize, int type) {

	}

	@Override
	public void HandleMessage() {
		byte subCmd = packet.getRelyCode();
		Intent intent = new Intent("com.vivo.PCTools.RecoveryData");
		Intent setupIntent = new Intent("com.vivo.setupwizard.broadcastfromAssistant");
		app = (BaseApplication) context.getApplicationContext();
		// Code 4 starts recovery (5 and 5) and sets the flag. Code 1 is success (1 and 2), 2
		// failure (2 and 3), 3 cancel (3, with the second intent left without RESULT), and 5 a
		// version response (55 and 1); these clear the flag. Any other code leaves both intents
		// without RESULT and the flag unchanged.
		switch(subCmd){
			case 4:
				Log.i("RequestRecoveryData", "begin to recovery data !!!!");
				intent.putExtra("RESULT", 5);
				setupIntent.putExtra("RESULT", 5);
				app.setRecovering(true);
				break;
			case 1:
				Log.i("RequestRecoveryData", "recovery data success!!!!");
				intent.putExtra("RESULT", 1);
				setupIntent.putExtra("RESULT", 2);
				app.setRecovering(false);
				break;
			case 2:
				Log.i("RequestRecoveryData", "recovery data fail!!!!");
				intent.putExtra("RESULT", 2);
				setupIntent.putExtra("RESULT", 3);
				app.setRecovering(false);
				break;
			case 3:
				Log.i("RequestRecoveryData", "recovery data cancel!!!!");
				intent.putExtra("RESULT", 3);
				app.setRecovering(false);
				break;
			case 5:
				Log.i("RequestRecoveryData", "RESPONSE_GET_SERVSION");
				intent.putExtra("RESULT", 55);
				setupIntent.putExtra("RESULT", 1);
				app.setRecovering(false);
				break;
		}
		// Both broadcasts are sent for every code, including intents that got no RESULT extra.
		context4.sendBroadcast(intent);
		context4.sendBroadcast(setupIntent);
		Packet megres = new Packet();
		megres.setVersion(packet.getVersionShort());
        megres.setMegId(packet.getMegIdInt());
        megres.setModule(packet.getModuleShort());
        megres.setCmd(packet.getCmd());
        short hdrlen = 0;
        megres.setHeadLength(hdrlen);
    	megres.setRelyCode((byte) 1);
        megres.setBodyLength(0);
        SendToPC(megres);
	}

}
