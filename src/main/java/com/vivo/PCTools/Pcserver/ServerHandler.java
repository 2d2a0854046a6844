/*
 * Uses the first Packet on a connection to choose which handlers take over the channel. A
 * module-255 packet installs idle-timeout and heartbeat handlers and is then dispatched. A
 * module-17 packet hands the channel to a BrNettyHandler. Any other packet goes through
 * ModuleDispatcher while this handler stays in place.
 */
package com.vivo.PCTools.Pcserver;

import android.content.Context;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.backup.BrNettyHandler;
import com.vivo.PCTools.handler.HeartbeatHandler;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.ServiceControl;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;

public class ServerHandler extends SimpleChannelHandler {
    private Context context = null;
    private String tag = "ServerHandler";
    private HashedWheelTimer timer;

    public ServerHandler(Context context, HashedWheelTimer timer) {
        this.timer = timer;
        this.context = context;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent event) {
        String stackInfo = Log.getStackTraceString(event.getCause());
        LogUtil.logE(tag, stackInfo);
        // Any pipeline exception drops the connection after its stack trace is logged.
        event.getChannel().close();
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent event) {
        // Messages that are not Packets are ignored and never dispatched.
        if (!(event.getMessage() instanceof Packet)) {
            return;
        }
        Packet packet = (Packet) event.getMessage();
        if (packet.getModuleShort() == 255) {
            if (packet.getHeadLengthShort() > 0) {
                byte[] data = packet.getAppend();
                // A one-byte append sets extraFlag to true when the byte is 0 and false for any
                // other value; other lengths leave it unchanged.
                if (null != data && data.length == 1) {
                    BaseApplication.getInstance().extraFlag = data[0] != 0 ? false : true;
                }
            }
            // Replace this handler with the idle timeout and heartbeat handlers
            try {
                // Reader and writer idle times are 10 seconds; the 0 turns off the all-idle check.
                ctx.getPipeline().addLast("timeout", new IdleStateHandler(timer, 10, 10, 0));
                ctx.getPipeline().addLast("hearbeat", new HeartbeatHandler(timer, context));
                // Later packets on this channel skip this handler, but this packet still reaches
                // the dispatch below.
                ctx.getPipeline().remove(this);
                LogUtil.logI(tag, "add hearbeat success");
            } catch (Exception e) {
                LogUtil.logE(tag, e);
                // If the pipeline change fails, the connection is closed and the server service
                // stopped, yet the dispatch below still runs.
                event.getChannel().close();
                ServiceControl.stopServerService(context);
            }

        } else if (packet.getModuleShort() == 17) {
            // Hand the channel over to the br_app handler and pass this message on to it
            ctx.getPipeline().addLast("br_app", new BrNettyHandler(context));
            ctx.getPipeline().remove(this);
            // Passes this same event up the pipeline to br_app; the return skips ModuleDispatcher.
            ctx.sendUpstream(event);
            return;
        }
        ModuleDispatcher.HandleMessage(packet, event.getChannel(), context);

    }
}
