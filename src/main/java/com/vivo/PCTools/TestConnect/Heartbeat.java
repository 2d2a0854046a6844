/*
 * Netty channel handler that keeps the PC link alive and ties the server's lifetime to it. Opened
 * channels join the server's channel group. When nothing has been read for a while, the handler
 * writes an empty protocol packet as a heartbeat. An exception closes the channel, and any close
 * stops the server service.
 */
package com.vivo.PCTools.TestConnect;

import android.content.Context;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.Server;
import com.vivo.PCTools.util.MyLogger;
import com.vivo.PCTools.util.ServiceExplorer;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.util.HashedWheelTimer;

public class Heartbeat extends IdleStateAwareChannelHandler {
	
	private static final MyLogger logger = MyLogger.getLogger(Heartbeat.class.getSimpleName());
	
    private HashedWheelTimer timer;
    private Context mContext;

	public Heartbeat(HashedWheelTimer timer, Context con) {
	    this.timer = timer;
		this.mContext = con;

	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
			throws Exception {
		logger.e("Unexpected exception from downstream." + e.getCause());
		// Closing the channel makes Netty fire channelClosed, so an unexpected error ends with the
		// server service being stopped.
		e.getChannel().close();
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e)
			throws Exception {
		logger.d("long keep alive Open");
		org.jboss.netty.channel.Channel channel = ctx.getChannel();
		// Registering the channel in the server's group puts it alongside the channels that
		// DeamonConnectTest adds there.
		Server.getInstance().getAllChannels().add(channel);
		super.channelOpen(ctx, e);
	}

	@Override
	public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
		// Only reader-idle events produce a heartbeat, so writer-idle and all-idle events pass
		// without any traffic.
		if (e.getState() == IdleState.READER_IDLE) {
			// nothing read for a while: send an empty packet as heartbeat
		    ctx.getChannel().write(new Protocal());
		}
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e)
			throws Exception {
		logger.i("disconnected");
		// Losing this connection stops the whole server service, not just this channel.
		ServiceExplorer.stopServerService(mContext);
		super.channelClosed(ctx, e);
	}
	
}
