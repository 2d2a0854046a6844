/*
 * Connects the worker framework to VideoService. BaseWorker supplies the received request and
 * channel, and HandleMessage hands that request to the service and sends the reply it builds back
 * to the PC. No XML is generated here, so onCreateXmlFile stays empty.
 */
package com.vivo.PCTools.video;

import android.content.Context;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

/**
 * Handling video information
 * 
 */
public class VideoWorkerHandler extends BaseWorker {

    private VideoService mVideoService;
    private Context mContext;

    public VideoWorkerHandler(Protocal recv, Channel channel, Context context) {
        super(recv, channel, context);

        mContext = context;
        mVideoService = new VideoService(mContext);
    }

    @Override
    public void onCreateXmlFile(XmlSerializer xml, int megId) {
    }

    @Override
    public void HandleMessage() {
        Protocal toSend = mVideoService.videoDoProcess(recv);

        SendToPC(toSend);
    }
}
