/*
 * Runs one Netty 3 TCP server on port 5556 on its own thread. start() launches run(), which binds,
 * keeps the listening channel in a static group and blocks in awaitShutdown(). shutdown() sets a
 * flag under the shared lock and wakes that wait, so run() closes every grouped channel and
 * releases its pools and timer. The same group is handed out by getAllChannels() to code that
 * sends to the PC.
 */
package com.vivo.PCTools.Pcserver;

import android.content.Context;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.util.HashedWheelTimer;

import com.vivo.PCTools.util.LogUtil;

public class PcServer implements Runnable {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PcServer instance = null;
    private static final ChannelGroup allChannels = new DefaultChannelGroup("vivoAssistant-server");
    private Context context = null;
    private boolean running = false;
    private String name = "ToolsServer";
    private ServerBootstrap bootstrap = null;
    /**
     * Guards shutdownRequested and serverThread, and is the monitor that shutdown() notifies.
     */
    private final Object lock = new Object();
    private boolean shutdownRequested = false;
    private Thread serverThread = null;
    public static String text = "";

    private PcServer() {
    }

    private void awaitShutdown() {
        synchronized (lock) {
            try {
                // a shutdown asked for before this thread got here is not lost
                while (!shutdownRequested) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static PcServer getInstance() {
        if (instance == null) {
            synchronized (PcServer.class) {
                if (instance == null) {
                    instance = new PcServer();
                }
            }
        }
        return instance;
    }

    public ChannelGroup getAllChannels() {
        synchronized (lock) {
            return allChannels;
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        HashedWheelTimer timer = new HashedWheelTimer();

        ChannelFactory factory = new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool());
        bootstrap = new ServerBootstrap(factory);
        bootstrap.setPipelineFactory(new ProtocolPipelineFactory(context, timer));
        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.keepAlive", true);
        try {
            Channel channel = bootstrap.bind(new InetSocketAddress(5556));
            if (channel != null) {
                // Added to the group so the close in the finally block reaches the listening
                // channel.
                allChannels.add(channel);
                awaitShutdown();
            }
        } catch (Exception e) {
            LogUtil.logE("Server", "bind error:" + e.getMessage());
        } finally {
            // Runs after a normal shutdown and after a failed bind alike; the close is awaited
            // before pools and timer are released.
            ChannelGroupFuture future = allChannels.close();
            allChannels.clear();
            future.awaitUninterruptibly();

            factory.releaseExternalResources();
            timer.stop();
            running = false;
            LogUtil.logE(name, "server shutdown");
        }
    }

    public void setContext(Context cxt) {
        this.context = cxt;
    }

    public void shutdown() {
        synchronized (lock) {
            shutdownRequested = true;
            lock.notifyAll();
            LogUtil.logD(name, "Server shutdown\n");
        }
    }

    public void start() {
        Thread previous;
        synchronized (lock) {
            // Only a thread from a run that was asked to stop is joined; with no pending shutdown
            // the join is skipped.
            previous = shutdownRequested ? serverThread : null;
        }
        if (previous != null) {
            try {
                // Waiting lets the old thread's finally block free the port and group before the
                // new thread binds again.
                previous.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without starting a new server.
                Thread.currentThread().interrupt();
                return;
            }
        }
        synchronized (lock) {
            // Cleared before the new thread starts, so its awaitShutdown blocks until the next
            // shutdown().
            shutdownRequested = false;
            Thread thread = new Thread(getInstance());
            serverThread = thread;
            thread.start();
            LogUtil.logD(name, "Server Ready\n");
        }
    }
}
