/*
 * Message worker for the music module: it runs MusicService on the packet it received and sends
 * the reply back through SendToPC, logging how long the whole round took in milliseconds.
 */
package com.vivo.PCTools.music;

import android.content.Context;

import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

import java.io.IOException;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class MusicWorkerHandler extends MessageWorker {
	private String tag = "MusicWorkerHandler";

	private MusicService musicService ;
    public MusicWorkerHandler(Packet packet_, Channel channel, Context context)
    {
        super(packet_, channel, context);
        // Each worker builds its own MusicService, and with it a new creator and parser, for the
        // single packet it handles.
        musicService = new MusicService(context);
        LogUtil.logD(tag, "MusicWorkerHandler Create");
    }

    @Override
    public void HandleMessage() {
        try {
        	
        	long begintime = System.currentTimeMillis();
            // If musicDoProcess throws an IOException, which can happen only on the ringtone path,
            // the catch below logs it and no reply is sent.
            SendToPC(musicService.musicDoProcess(packet));
            long endtime = System.currentTimeMillis();
            long costTime = (endtime-begintime);
            LogUtil.logD(tag, "**************************** handleMessage cost time = "+costTime);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty: this worker gets its XML from MusicService and never writes through the
     * serializer passed in here.
     */
    @Override
    public void onCreateXmlFile(XmlSerializer serializer, int tag) {}

}
