/*
 * Handles each decoded message on a connection until that connection identifies itself as a
 * health-check link. A message with module 255 adds a 10-second reader-idle detector and a
 * Heartbeat handler to the pipeline, then removes this handler, so later messages go to Heartbeat.
 * Every decoded message that reaches this handler, including the first one with module 255, is
 * then routed through MessageRouting.
 */
package com.vivo.PCTools.server;

import android.content.Context;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.TestConnect.Heartbeat;
import com.vivo.PCTools.util.MyLogger;
import com.vivo.PCTools.util.ServiceExplorer;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;

public class ServerHandler extends SimpleChannelHandler{  
    
    private static final MyLogger logger = MyLogger.getLogger(ServerHandler.class.getName());
    private HashedWheelTimer mTimer;
    private Context mContext; 
    
    
    public ServerHandler(Context mContext,HashedWheelTimer mTimer) {
      this.mTimer=mTimer;
      this.mContext=mContext;
    }
    
    
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) { 
        Object m =e.getMessage();
        if(m instanceof Protocal){
            Protocal recv = (Protocal) e.getMessage();
          //add the health check handler to pipeline.
            if(recv.getModuleShort() == 255){
                try {   
                    // Fires an idle event when nothing is read for 10 seconds. Writer and all-idle
                    // checks are turned off with zeros.
                    ctx.getPipeline().addLast("timeout",new IdleStateHandler(mTimer, 10,0,0));
                    ctx.getPipeline().addLast("hearbeat", new Heartbeat(mTimer,mContext));
                    ctx.getPipeline().remove(this);
                    logger.i("add hearbeat success");
                } catch (Exception e1) {
                    logger.e(e1);
                    e.getChannel().close();
                    // A failure to change the pipeline closes this channel and also stops the
                    // whole server service.
                    ServiceExplorer.stopServerService(mContext);
                    return;
                }
            }
            // Runs after the pipeline swap, so the triggering 255 message is still handled by the
            // router.
            MessageRouting.HandleMessage(recv,e.getChannel(),mContext);
        }   
    }  

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        logger.e(e.getCause());
        e.getChannel().close();
    }
}
