/*
 * Handles one image request from the PC: the received Protocal goes to an ImageService built
 * around this worker, the Protocal it returns is sent back through BaseWorker's send path, and the
 * elapsed time is logged.
 */
package com.vivo.PCTools.image;

import android.content.Context;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;
import com.vivo.PCTools.util.LogUtil;

import java.io.IOException;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class ImageWorkerHandler extends BaseWorker {
    private String TAG = "ImageWorkerHandler";

    private Context mContext;

    private ImageService mImageService;

    public ImageWorkerHandler(Protocal recv, Channel channel, Context context) {
        super(recv, channel, context);
        // The service is given this worker; super has already run, so recv, the channel and the
        // context are set by then.
        mImageService = new ImageService(this);
        mContext = context;
        LogUtil.logD(TAG, "onCreate");

    }

    /*
     * 
     * @see com.vivo.PCTools.server.BaseWorker#onCreateXmlFile(
     * org.xmlpull.v1.XmlSerializer, int)
     */
    @Override
    public void onCreateXmlFile(XmlSerializer xmlSerializer, int cmd) {

    }

    /*
     * 
     * @see com.vivo.PCTools.server.BaseWorker#HandleMessage()
     */
    @Override
    public void HandleMessage() {
        try {
            long begintime = System.currentTimeMillis();
            // If processing throws IOException, nothing is sent to the PC and only the stack trace
            // is printed.
            Protocal ret = mImageService.imageDoProcess(recv);
            SendMegToPC(ret);
            long endtime = System.currentTimeMillis();
            // Cost covers processing plus sending, in milliseconds; begin 1000 and end 1250 log
            // 250.
            long cost = endtime - begintime;
            LogUtil.logD(TAG, "**************************** handleMessage cost time = " + cost);
        } catch (IOException e) {
            e.printStackTrace();
            
        }

    }

    /**
     * Thin wrapper over SendToPC; the parameter named recv holds the outgoing reply.
     */
    public void SendMegToPC(Protocal recv) {
        SendToPC(recv);
    }

}
