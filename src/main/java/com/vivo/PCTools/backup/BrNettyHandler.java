/*
 * Feeds Packets from one Netty connection to a BackupAndRestoreHandler session that runs on its
 * own thread. The first Packet creates and starts the session, passing it the shared messageQueue.
 * After that, cancel packets stop the session and swap in a new queue, password-check packets go
 * straight to confirmPasswd, and all other packets are put on the queue. Closing, disconnecting or
 * an exception also cancels the session and drops it.
 */
package com.vivo.PCTools.backup;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

public class BrNettyHandler extends SimpleChannelHandler {
    private Context appContext;
    private BackupAndRestoreHandler session;

    /**
     * Unbounded, so put never blocks the I/O thread. It is passed to each new session's
     * constructor.
     */
    private LinkedBlockingQueue<Packet> messageQueue = new LinkedBlockingQueue<Packet>();

    public BrNettyHandler(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void channelClosed(final ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
        if (session != null) {
            session.Cancel();
            session = null;
        }
        super.channelClosed(ctx, e);
    }

    @Override
    public void channelConnected(final ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
        super.channelConnected(ctx, e);
    }

    @Override
    public void channelDisconnected(final ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
        if (session != null) {
            session.Cancel();
            session = null;
        }
        super.channelDisconnected(ctx, e);
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, ExceptionEvent e)
    {
        // The cause is logged and not passed upstream, since super is not called.
        LogUtil.logE("BrNettyHandler", e.getCause());
        if (session != null) {
            session.Cancel();
            session = null;
            messageQueue = new LinkedBlockingQueue<Packet>();
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
    {
        if(e.getMessage() instanceof Packet) {
            Packet pm = (Packet)e.getMessage();
            if (session == null) {
                // The Packet that starts a session is still dispatched below, so a cancel packet
                // arriving first creates a session and cancels it straight away.
                session = new BackupAndRestoreHandler(messageQueue, pm, e.getChannel(), appContext);
                new Thread(session).start();
            }
            if (pm.getCmd() == BackupAndRestoreHandler.CMD_CANCEL) {
                session.Cancel();
                session=null;
                // the cancelled session keeps its queue (and the cancel in it); the next one starts empty
                messageQueue = new LinkedBlockingQueue<Packet>();
            }
            else if (pm.getCmd() == BackupAndRestoreHandler.CMD_CHECK_PWD) {
                session.confirmPasswd(pm);
            }
            else {
                messageQueue.put(pm);
            }
        }
        // Non-Packet messages skip dispatch but are forwarded upstream like Packets.
        super.messageReceived(ctx, e);
    }
}
