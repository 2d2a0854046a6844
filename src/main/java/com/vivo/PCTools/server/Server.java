/*
 * Runs a single Netty TCP server on port 5556 on its own thread. start() launches run(), which
 * binds the socket with ProtocalServerPipelineFactory and then blocks on _lock until shutdown()
 * calls notifyAll. run() then closes every channel in the shared group, releases the NIO thread
 * pools and stops the timer, whether the bind succeeded or threw.
 */
package com.vivo.PCTools.server;

import android.content.Context;

import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.MyLogger;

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

public class Server implements Runnable {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile Server server = null;
    public static String PCIP = "";
    /**
     * Static, so every Server reference shares one group, which holds the bound listening channel.
     */
    private static final ChannelGroup allChannels = new DefaultChannelGroup(
            "vivoAssistant-server");

    private Context context = null;

    /**
     * Set true on entry to run() and false only after cleanup finishes in its finally block.
     */
    private boolean running = false;

    private ServerBootstrap bootstrap = null;

    private MyLogger myLogger = MyLogger.getLogger(Server.class.getName());

    private Server() {

    }

    public static Server getInstance() {
        if (server == null) {
            synchronized (Server.class) {
                if (server == null) {
                    server = new Server();
                }
            }
        }
        return server;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isRunning() {
        return running;
    }

    private final Object _lock = new Object();

    public ChannelGroup getAllChannels() {
        synchronized (_lock) {
            return allChannels;
        }
    }

    public void run() {
        running = true;
        // Passed to every connection's pipeline for idle detection, and stopped during shutdown.
        HashedWheelTimer timer = new HashedWheelTimer();
        ChannelFactory factory = new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool());

        bootstrap = new ServerBootstrap(factory);

        bootstrap.setPipelineFactory(new ProtocalServerPipelineFactory(
                context, timer));

        bootstrap.setOption("child.tcpNoDelay", true);
        bootstrap.setOption("child.keepAlive", true);

        // Bind and start to accept incoming connections.
        Channel c;
        try {
            // bind() throws if the port is already taken, and the catch only logs; the finally
            // block still runs cleanup.
            c = bootstrap.bind(new InetSocketAddress(5556));
            if (c != null) {
                allChannels.add(c);
                // Blocks this server thread until shutdown() wakes it. The finally block below
                // does the actual teardown.
                waitforShutdown();
            }
        } catch (Exception e1) {
            LogUtil.logE("Server", "bind error:" + e1.getMessage());
        } finally {
            // Waits until all channels are closed before releasing the executors that serve them.
            ChannelGroupFuture future = allChannels.close();
            allChannels.clear();
            future.awaitUninterruptibly();
            factory.releaseExternalResources();
            timer.stop();
            running = false;
            myLogger.i("server shutdown");
        }
    }

    private void waitforShutdown() {
        synchronized (_lock) {
            try {
                _lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void shutdown() {
        synchronized (_lock) {
            _lock.notifyAll();
            myLogger.d("Server shutdown\n");
        }
    }

    public void start() {

        // The new thread's run() cannot enter waitforShutdown until this block releases _lock.
        synchronized (_lock) {
            // Bind local address and start the service.
            Thread t = new Thread(Server.getInstance());
            t.start();
            myLogger.d("Server Ready\n");
        }
    }
}
