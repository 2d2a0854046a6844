/*
 * Serializes outgoing Packet objects into Netty buffers in the same 16-byte header layout the
 * decoder reads, followed by the append and, when requested, the body; any other message passes
 * through unchanged.
 */
package com.vivo.PCTools.protocol.message;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class MessageEncoder extends OneToOneEncoder {
	
	/*
     * (non-Javadoc)
     * @see org.jboss.netty.handler.codec.oneone.OneToOneEncoder#encode(org.jboss.netty.channel.ChannelHandlerContext, org.jboss.netty.channel.Channel, java.lang.Object)
     */
    @Override
	protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) {

		if (msg instanceof Packet) {
			Packet agreement = (Packet) msg;

			ChannelBuffer header = ChannelBuffers.dynamicBuffer();
			header.writeBytes(agreement.getVersionByte());
			header.writeBytes(agreement.getHeadLengthByte());
			header.writeBytes(agreement.getMegIdByte());
			header.writeBytes(agreement.getModuleByte());
			header.writeByte(agreement.getCmd());
			header.writeByte(agreement.getRelyCode());
			header.writeBytes(agreement.getBodyLengthByte());

			// The append is written only when its length field is positive, matching the length
			// already written into the header.
			if (agreement.getHeadLengthShort() > 0) {
				header.writeBytes(agreement.getAppend());
			}

			// Body bytes are sent only when the length is positive and the sendbody flag is set;
			// otherwise just the header and append go out.
			if (agreement.getBodyLength() > 0) {
				if (agreement.sendbody()) {
					header.writeBytes(agreement.getBody());
					agreement.setBody(null);// 发送完内容之后丢弃包体内容
				}
			}

			return header;
		} else {
			return msg;
		}
	}

}
