/*
 * Serialises outgoing Protocal packets into a ChannelBuffer in the same field order ProtocalDecode
 * reads: version, head length, message ID, module, cmd, reply code and body length. The append
 * section follows when head length is positive. Body bytes are not written here, and any other
 * message object passes through unchanged.
 */
package com.vivo.PCTools.server.codec;

import com.vivo.PCTools.Protocal.Protocal;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class ProtocalEncode extends OneToOneEncoder{
	
	@Override
	protected Object encode(ChannelHandlerContext ctx,Channel channel,Object msg) throws Exception{
		Object o = msg;
		if(msg instanceof Protocal){
			Protocal packageToSend = (Protocal) msg;
			packageToSend.debug("Send");
			ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
			buffer.writeBytes(packageToSend.getVersionByte());
			buffer.writeBytes(packageToSend.getHeadLengthByte());
			buffer.writeBytes(packageToSend.getMegIdByte());
			buffer.writeBytes(packageToSend.getModuleByte());
			buffer.writeByte(packageToSend.getCmd());
			buffer.writeByte(packageToSend.getRelyCode());
			buffer.writeBytes(packageToSend.getBodyLengthByte());
			if(packageToSend.getHeadLengthShort()>0){
				buffer.writeBytes(packageToSend.getAppend());
			}
			packageToSend.getBodyLength();
			o = buffer;
		}
		return o;

	}

}
