/*
 * Base for runnables that reply to the PC: PostToPC finds the channel registered under
 * DeamonConnectTest.aliveChannelID and writes the packet to it, skipping a null packet or a
 * missing channel with only a log line.
 */
package com.vivo.PCTools.server;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.TestConnect.DeamonConnectTest;
import com.vivo.PCTools.util.LogUtil;

import org.jboss.netty.channel.Channel;

public abstract class Task implements Runnable {
	private static final String Tag = Task.class.getSimpleName();

	public void PostToPC(Protocal send){
		if(send == null){
			LogUtil.logE(Tag, "Post Null");
			return;
		}
		Channel ch = Server.getInstance().getAllChannels().find(DeamonConnectTest.aliveChannelID);
		if(ch == null){
			LogUtil.logE(Tag, "Get Channel Null");
		}else {
			// Unlike ServiceHandler.PostToPC, this writes straight to the channel and is not
			// synchronised.
			ch.write(send);
			LogUtil.logD(Tag,"Post success");
		}
		
	}

}
