/*
 * Builds the Netty handler chain for each accepted connection: inbound bytes pass through
 * ProtocalDecode into ServerHandler, and outbound writes pass back through the chunked writer and
 * ProtocalEncode. Each call creates fresh handler instances, while the Context and timer given to
 * the constructor are shared by every connection.
 */
package com.vivo.PCTools.server;

import android.content.Context;

import com.vivo.PCTools.server.codec.ProtocalDecode;
import com.vivo.PCTools.server.codec.ProtocalEncode;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;
import org.jboss.netty.util.HashedWheelTimer;

public class ProtocalServerPipelineFactory implements ChannelPipelineFactory {  
	  private HashedWheelTimer mTimer;
	  private Context mContext;
	  
      public ProtocalServerPipelineFactory(Context mContext,HashedWheelTimer mTimer) {
	    this.mTimer=mTimer;
	    this.mContext=mContext;
      }

	  public ChannelPipeline getPipeline() throws Exception {
	    
	    ChannelPipeline p = Channels.pipeline();  
	    
	    // Netty sends inbound events first to last and outbound writes last to first, so the
	    // decoder and encoder sit nearest the socket.
	    p.addLast("ProtocalDecode", new ProtocalDecode());  
	    p.addLast("ProtocalEncode", new ProtocalEncode());  
	    
	    p.addLast("chunkedWriter", new ChunkedWriteHandler());  
	    // Gets the shared timer so it can later add idle-timeout and heartbeat handlers to this
	    // same pipeline.
	    p.addLast("handler", new  ServerHandler(mContext,mTimer));  
	    
	    return p;  
	  }  
	  
}
