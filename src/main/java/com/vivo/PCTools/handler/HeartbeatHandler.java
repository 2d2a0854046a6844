/*
 * Netty channel handler that keeps the PC link alive and tracks its state. It writes an empty
 * Packet whenever the channel has been write-idle, marks the PC connected in BaseApplication when
 * a message reaches it, and closes the channel on any exception. A static counter is raised in
 * every constructor and lowered in every channelClosed under the class lock, and the server
 * service stops once it drops to zero. On close the handler also reports an interrupted recovery
 * and marks the PC disconnected.
 */
package com.vivo.PCTools.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.ServiceControl;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.util.HashedWheelTimer;

public class HeartbeatHandler extends IdleStateAwareChannelHandler {

    private String tag = "Heartbeat";

    private HashedWheelTimer timer;

    private BaseApplication app;
    
    private Context context;

    /**
     * Shared by all instances and guarded by synchronizing on HeartbeatHandler.class.
     */
    private static int connectionCount = 0;
    public HeartbeatHandler(HashedWheelTimer timer,Context context) {
        super();
        this.timer = timer;
        this.context = context;
        synchronized (HeartbeatHandler.class) {
            connectionCount++;
        }
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        LogUtil.logI(tag, "disconnected");
        int remaining;
        synchronized (HeartbeatHandler.class) {
            remaining = --connectionCount;
        }
        // The <= 0 test also stops the service if closes ever outnumber constructions.
        if (remaining <= 0) {
        	ServiceControl.stopServerService(context);
        }
        app = (BaseApplication) context.getApplicationContext();
        // If a recovery started through RecoveryHandler is still flagged, RESULT 4 is broadcast on
        // the RecoveryData action so listeners learn it ended with the connection.
        if (app.isRecovering()) {
        	Intent intent = new Intent("com.vivo.PCTools.RecoveryData");
			intent.putExtra("RESULT", 4);
	        context.sendBroadcast(intent);
		}
        app.setPCHelperConnnected(false);
        super.channelClosed(ctx, e);
    }

    @Override
    public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
        // Only writer idleness triggers a heartbeat; reader or all-idle events are dropped without
        // reaching the superclass.
        if (e.getState() == IdleState.WRITER_IDLE) {
            Channel c = ctx.getChannel();
			Packet heartMsg = new Packet();
            c.write(heartMsg);
            super.channelIdle(ctx, e);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        LogUtil.logE(tag, "Unexpected exception from downstream." + e.getCause());
        // Closing the channel leads Netty to fire channelClosed, which runs the counter and state
        // cleanup.
        e.getChannel().close();
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        Packet heartbeat = (Packet) e.getMessage();
        app = BaseApplication.getInstance();
        // Each message reaching this handler marks the PC connected before being passed up the
        // pipeline.
        app.setPCHelperConnnected(true);
        Log.d(tag, "recv Heartbeat");
        super.messageReceived(ctx, e);
    }

}
