/*
 * Builds a SIM-status reply for the PC side. The reply is a packet whose body holds the path of a
 * freshly written XML file listing the SIM cards, not the XML itself. sendSimInfo and
 * sendSimInfoOffline fill the same header fields, derive the file name from the message id, and
 * call writeSimInfoFile. writeSimInfoFile picks generateSiminfo50 or generateSiminfo44 by API
 * level, and those write one sim element per card. The offline variant writes only an empty
 * SimInfo root.
 */
package com.vivo.PCTools.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.Pcserver.ServiceHandler;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlSerializer;

public class SimInfoSender {
    /**
     * Supplies the telephony service and content resolver for every query in this class, so it
     * must be non-null before writeSimInfoFile runs.
     */
    private Context context;

    public SimInfoSender(Context context) {
        this.context = context;
    }


    /**
     * Writes a SimInfo root holding sim elements with slot, sim_id and state attributes to
     * filePath, replacing any existing file. When isExist is true the root is closed at once,
     * giving an empty document. Any exception is only printed, including the one from getInt when
     * a cursor column is missing. In that case the file can be left partial, though the writer is
     * still closed in finally.
     */
    private void writeSimInfoFile(String filePath, boolean isExist) {
        OutputStreamWriter osw = null;
        XmlSerializer serializer = Xml.newSerializer();
        File file = new File(filePath);
        try {
            osw = new OutputStreamWriter(new FileOutputStream(file));
            serializer.setOutput(osw);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "SimInfo");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (isExist) {
                // offline: write an empty SimInfo document
                serializer.endTag("", "SimInfo");
                serializer.endDocument();

                return;
            }
            // Above API 20 the slot number comes from the siminfo sim_id column; at 20 and below
            // it comes from the slot column.
            if (Build.VERSION.SDK_INT > 20) {
                generateSiminfo50(serializer, telephonyManager);
            } else {
                generateSiminfo44(serializer, telephonyManager);
            }
            serializer.endTag("", "SimInfo");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On dual-SIM devices, emits one sim element per siminfo row whose slot is not -1, with the
     * row's _id as sim_id and DeviceInfo.GetSimState(slot) as state. On single-SIM devices, emits
     * one element with slot and sim_id both -1. Its state is 1 only when the SIM is READY and 0
     * otherwise, so an absent SIM gives state 0.
     */
    public void generateSiminfo44(XmlSerializer serializer, TelephonyManager telephonyManager) throws IOException {
        if (DeviceInfo.isDualSim) {
            Uri uri = Uri.parse("content://telephony/siminfo");
            Cursor cursor = context.getContentResolver().query(uri, null, "slot!=-1", null, null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        LogUtil.logD("simInfoSend", cursor.toString());
                        int slot = cursor.getInt(cursor.getColumnIndex("slot"));
                        serializer.startTag("", "sim")
                                .attribute("", "slot", String.valueOf(slot))
                                .attribute("", "sim_id",
                                        String.valueOf(cursor.getInt(cursor
                                                .getColumnIndex("_id"))))
                                .attribute("", "state",
                                        String.valueOf(DeviceInfo.GetSimState(slot)))
                                .endTag("", "sim");
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when the serializer throws partway
                // through a row.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            int state = telephonyManager.getSimState();
            int amiExist = 0;
            if (state == TelephonyManager.SIM_STATE_READY) {
                amiExist = 1;
            }
            serializer.startTag("", "sim")
                    .attribute("", "slot", String.valueOf(-1))
                    .attribute("", "sim_id", String.valueOf(-1))
                    .attribute("", "state", String.valueOf(amiExist))
                    .endTag("", "sim");
        }
    }

    /**
     * Same output shape as generateSiminfo44, but the query drops rows whose sim_id is -1000, the
     * loop skips rows whose sim_id is -1, and sim_id becomes the slot attribute. A row with sim_id
     * 0 and _id 5 yields a sim element with slot 0 and sim_id 5.
     */
    public void generateSiminfo50(XmlSerializer serializer, TelephonyManager telephonyManager) throws IOException {
        if (DeviceInfo.isDualSim) {
            Uri uri = Uri.parse("content://telephony/siminfo");
            Cursor cursor = context.getContentResolver().query(uri, null, "sim_id!=-1000", null, null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        LogUtil.logD("simInfoSend", cursor.toString());
                        int slot = cursor.getInt(cursor.getColumnIndex("sim_id"));
                        if (slot != -1) {
                            serializer.startTag("", "sim")
                                    .attribute("", "slot", String.valueOf(slot))
                                    .attribute("", "sim_id",
                                            String.valueOf(cursor.getInt(cursor
                                                    .getColumnIndex("_id"))))
                                    .attribute("", "state",
                                            String.valueOf(DeviceInfo.GetSimState(slot)))
                                    .endTag("", "sim");
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            int state = telephonyManager.getSimState();
            int amiExist = 0;
            if (state == TelephonyManager.SIM_STATE_READY) {
                amiExist = 1;
            }
            serializer.startTag("", "sim")
                    .attribute("", "slot", String.valueOf(-1))
                    .attribute("", "sim_id", String.valueOf(-1))
                    .attribute("", "state", String.valueOf(amiExist))
                    .endTag("", "sim");
        }
    }

    /**
     * Header fields are fixed: version 1, module 3, cmd 0 and reply code 0, with the message id
     * from ServiceHandler.getMsgId(). The body is the path's bytes; with message id 42 the path is
     * cachePath followed by 42siminfo.xml. SmsMessageHandler.UseChannelSendToPC later decodes that
     * path as UTF-8 and streams the file in its place.
     */
    public Packet sendSimInfo(Context context) {
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setHeadLength((short) 0);
        packet.setMegId(ServiceHandler.getMsgId());
        LogUtil.logD("simInfoSend", "MegId is : " + ServiceHandler.getMsgId());
        packet.setModule((short) 3);
        packet.setCmd((byte) 0);
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);
        // Putting the message id in the name gives each reply its own file as long as the ids
        // differ.
        String filePath = BaseApplication.cachePath + packet.getMegIdInt() + "siminfo.xml";
        writeSimInfoFile(filePath, false);
        // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
        // UTF-8 decoding on the sending side. The body length is the byte count, not the character
        // count.
        int bodyLenth = filePath.getBytes().length;
        packet.setBodyLength(bodyLenth);
        packet.setBody(filePath.getBytes(), bodyLenth);
        return packet;
    }

    /**
     * Same header and path scheme as sendSimInfo, but the file holds only an empty SimInfo
     * element, so the PC receives a document with no sim entries.
     */
    public Packet sendSimInfoOffline(Context context){
        Packet packet = new Packet();
        packet.setVersion((short) 1);
        packet.setHeadLength((short) 0);
        packet.setMegId(ServiceHandler.getMsgId());
        LogUtil.logD("simInfoSend", "MegId is : " + ServiceHandler.getMsgId());
        packet.setModule((short) 3);
        packet.setCmd((byte) 0);
        packet.setRelyCode((byte) 0);
        packet.setBodyLength(0);
        String filePath = BaseApplication.cachePath + packet.getMegIdInt() + "siminfo.xml";
        writeSimInfoFile(filePath, true);
        int bodyLenth = filePath.getBytes().length;
        packet.setBodyLength(bodyLenth);
        packet.setBody(filePath.getBytes(), bodyLenth);
        return packet;
    }


}
