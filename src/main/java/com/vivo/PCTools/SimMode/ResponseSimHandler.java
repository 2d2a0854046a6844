/*
 * Answers a SIM-info request. SimInfoSend turns the received packet into a reply Protocal, which
 * is written back to the PC over the channel. The handler writes no XML file.
 */
package com.vivo.PCTools.SimMode;

import android.content.Context;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;
import com.vivo.PCTools.sms.SimInfoSend;
import com.vivo.PCTools.util.LogUtil;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class ResponseSimHandler extends BaseWorker{
	
	public ResponseSimHandler(Protocal recv, Channel channel, Context context){
		super(recv, channel, context);
	}

	@Override
	public void HandleMessage() {
		LogUtil.logD("SIMINFO", "com to the part");
		SimInfoSend mSimInfoSend = new SimInfoSend(mContext);
		Protocal returnprotocal = mSimInfoSend.sendSimMode(mContext, recv);
		SendToPC(returnprotocal);
	}

	@Override
	public void onCreateXmlFile(XmlSerializer serializer, int xmlId) {
	}

}
