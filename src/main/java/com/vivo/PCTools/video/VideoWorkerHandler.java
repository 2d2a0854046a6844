/*
 * Connects the worker framework to VideoService. MessageWorker supplies the received request and
 * channel, and HandleMessage hands that request to the service and sends the reply it builds back
 * to the PC. No XML is generated here, so onCreateXmlFile stays empty.
 */
package com.vivo.PCTools.video;

import android.content.Context;

import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

/**
 * Handling video information
 * 
 */
public class VideoWorkerHandler extends MessageWorker {

    private VideoService mVideoService;
    private Context mContext;

    public VideoWorkerHandler(Packet recv, Channel channel, Context context) {
        super(recv, channel, context);

        mContext = context;
        mVideoService = new VideoService(mContext);
    }

    @Override
    public void onCreateXmlFile(XmlSerializer xml, int megId) {
    }

    @Override
    public void HandleMessage() {
        Packet toSend = mVideoService.videoDoProcess(packet);

        SendToPC(toSend);
    }
}
