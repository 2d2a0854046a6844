/*
 * Answers video requests from the PC. videoDoProcess picks a builder by the command of an incoming
 * Packet, and each builder copies the request's header fields into a new reply. The builder then
 * asks VideoXmlCreator to write a private file and puts that file's path into the reply body; the
 * worker sends the file's contents in its place. Success or failure is reported only through the reply code, and exceptions are
 * caught and turned into RELY_WORKERROR. One VideoXmlCreator is made per service and uses the same
 * Context.
 */
package com.vivo.PCTools.video;

import android.content.Context;
import android.util.Log;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;

/**
 * Handling video information, including sending the thumbnails of video
 * 
 */
public class VideoService {
    private static final String TAG = "VideoService";

    /** Video package define */
    public static final int VIDEOPACKAGE = 1;

    /** Video command line define */
    private static final int CMD_ALL_VIDEO_INFO = 1;
    private static final int CMD_VIDEO_THUMBNAIL = 2;

    /** Error code define */
    private static final byte RELY_OK = 0;
    /**
     * Written over the reply code copied from the request whenever the file could not be produced
     * or any exception occurred.
     */
    private static final byte RELY_WORKERROR = -1;

    private Context mContext;
    /**
     * Produces the files whose names are returned to the PC; it is set in the constructor, so it
     * is never null afterwards.
     */
    private VideoXmlCreator mXmlCreator;

    public VideoService(Context context) {
        Log.i(TAG, "VideoService");

        mContext = context;
        mXmlCreator = new VideoXmlCreator(mContext);
    }

    /**
     * Routes a request by command: 1 builds the full video list and 2 builds one thumbnail; for
     * any other command no reply is built and null is returned.
     */
    public Packet videoDoProcess(Packet work) {
        Packet packageToSend = null;

        switch (work.getCmd()) {
            case CMD_ALL_VIDEO_INFO:
                packageToSend = sendAllVideoInfo(work);
                break;
            case CMD_VIDEO_THUMBNAIL:
                packageToSend = sendVideoThumbnail(work);
                break;
        }

        return packageToSend;
    }

    /**
     * Sending all video information, include video information and thumbnail
     * information
     */
    public Packet sendAllVideoInfo(Packet packageHead) {
        Packet packageToSend = new Packet();

        // Echoes the request header so the reply carries the same message id; the reply code
        // copied here is replaced below in every path.
        packageToSend.setVersion(packageHead.getVersionShort());
        packageToSend.setMegId(packageHead.getMegIdInt());
        packageToSend.setModule(packageHead.getModuleShort());
        packageToSend.setCmd(packageHead.getCmd());
        packageToSend.setRelyCode(packageHead.getRelyCode());

        try {
            // One-element array used as an out parameter: the creator stores the generated file's
            // path in it only when it returns true.
            String[] fileName = new String[1];
            if (mXmlCreator.creatAllVideoInfoXml(fileName, packageHead.getMegIdInt())) {
                packageToSend.setRelyCode(RELY_OK);

                // The body is the bytes of the file's path, ending ".video_send_7_VideoXml.xml"
                // for message id 7, and the body length is set to that same byte count.
                packageToSend.setBodyLength(fileName[0].getBytes().length);
                packageToSend.setBody(fileName[0].getBytes(), fileName[0].getBytes().length);
            } else {
                packageToSend.setRelyCode(RELY_WORKERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            packageToSend.setRelyCode(RELY_WORKERROR);
        }

        return packageToSend;
    }

    /**
     * Sending video thumbnail
     */
    public Packet sendVideoThumbnail(Packet packageHead) {
        Packet packageToSend = new Packet();

        packageToSend.setVersion(packageHead.getVersionShort());
        // Unlike the full list reply, this one also echoes the head length and the append bytes,
        // which carry the requested video id.
        packageToSend.setHeadLength(packageHead.getHeadLengthShort());
        packageToSend.setMegId(packageHead.getMegIdInt());
        packageToSend.setModule(packageHead.getModuleShort());
        packageToSend.setCmd(packageHead.getCmd());
        packageToSend.setRelyCode(packageHead.getRelyCode());
        packageToSend.setAppend(packageHead.getAppend(), packageHead.getHeadLengthShort());

        try {
            // The video id is read from offset 0 of the append bytes; any exception raised here or
            // by the creator is caught below and reported as RELY_WORKERROR.
            int videoId = ByteUtils.byteToInt(packageHead.getAppend(), 0);

            String[] fileName = new String[1];
            if (mXmlCreator.addVideoThumbnail(fileName, packageHead.getMegIdInt(), videoId)) {
                packageToSend.setRelyCode(RELY_OK);

                packageToSend.setBodyLength(fileName[0].getBytes().length);
                packageToSend.setBody(fileName[0].getBytes(), fileName[0].getBytes().length);
            } else {
                packageToSend.setRelyCode(RELY_WORKERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            packageToSend.setRelyCode(RELY_WORKERROR);
        }

        return packageToSend;
    }
}
