/*
 * Supplies the Netty pipeline for each connection. Inbound bytes pass MessageDecoder and then
 * ServerHandler. Outbound writes from the handler pass ChunkedWriteHandler, which turns the
 * ChunkedFile bodies MessageWorker writes into data, and then MessageEncoder for packets.
 */
package com.vivo.PCTools.Pcserver;

import android.content.Context;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;
import org.jboss.netty.util.HashedWheelTimer;

import com.vivo.PCTools.protocol.message.MessageDecoder;
import com.vivo.PCTools.protocol.message.MessageEncoder;

public class ProtocolPipelineFactory implements ChannelPipelineFactory {
    private HashedWheelTimer timer;
    private Context context;
    public ProtocolPipelineFactory(Context context, HashedWheelTimer timer) {
    	this.timer = timer;
    	this.context = context;
    }

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("ProtocalDecode", new MessageDecoder(context));
        pipeline.addLast("ProtocalEncode", new MessageEncoder());
        pipeline.addLast("chunkedWriter",new ChunkedWriteHandler());
        pipeline.addLast("handler",new ServerHandler(context, timer));
        return pipeline;
    }

}
