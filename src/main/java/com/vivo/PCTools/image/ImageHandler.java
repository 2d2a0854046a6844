/*
 * Handles one image-module request packet: ImageService turns the request into a reply packet, the
 * reply is sent back over the channel, and the elapsed time is logged. An IOException from the
 * service is printed, and in that case no reply is sent.
 */
package com.vivo.PCTools.image;

import android.content.Context;

import java.io.IOException;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

public class ImageHandler extends MessageWorker {

	private String tag = "ImageWorkerHandler";

	/**
	 * Field initializers run after MessageWorker's constructor, so ImageService reads the context
	 * through getmContext before context5 is assigned.
	 */
	private ImageService imageService = new ImageService(this);

	private Context context5;

	public ImageHandler(Packet msg, Channel channel, Context context) {
		super(msg, channel, context);
		this.context5 = context;
		LogUtil.logD(tag, "onCreate");

	}

	@Override
	public void HandleMessage() {
		try {
			long dateStart = System.currentTimeMillis();
			// If imageDoProcess throws, control jumps to the catch, so both the send and the
			// timing log are skipped.
			Packet msgBack = imageService.imageDoProcess(packet);
			SendMegToPC(msgBack);
			long dateEnd = System.currentTimeMillis();
			long date = dateEnd - dateStart;
			LogUtil.logD(tag, "**************************** handleMessage cost time = " + date);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreateXmlFile(XmlSerializer serializer, int error) {

	}

	public void SendMegToPC(Packet msgBack) {
		SendToPC(msgBack);
	}

}
