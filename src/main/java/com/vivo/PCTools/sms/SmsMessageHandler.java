/*
 * Handles SMS and MMS requests from the PC and sends replies back over Netty channels.
 * HandleMessage reads the incoming packet's command byte and passes the packet to the matching
 * SmsService method; unrecognised commands are dropped. The static smsChannels map lets code
 * holding only a request id find its channel. UseChannelSendToPC then sends a reply whose body may
 * name a file to stream in place of the body. The map is shared by every instance, and each
 * constructor replaces it with a new empty one.
 */
package com.vivo.PCTools.sms;

import android.content.Context;

import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.Pcserver.PcServer;
import com.vivo.PCTools.protocol.message.Packet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.stream.ChunkedFile;
import org.xmlpull.v1.XmlSerializer;

public class SmsMessageHandler extends MessageWorker {

    /**
     * Keyed by request id and static, so it can be reached without a handler instance. It stays
     * null until the first handler is constructed.
     */
    public static HashMap<Integer, Channel> smsChannels;
    final SmsService smsHandler;

    public SmsMessageHandler(Packet packet, Channel channel, Context context) {
        super(packet, channel, context);
        smsHandler = new SmsService(this);
        // Creating any new handler discards every channel stored earlier.
        smsChannels = new HashMap<>();
    }

    public static boolean CheckSmsChanelMapIsEmpity() {
        return smsChannels.isEmpty();
    }

    /**
     * Returns null both when the map is empty and when it has no entry for rid, so callers must
     * check for null.
     */
    public static Channel GetSpecialChanelById(int rid) {
        if (CheckSmsChanelMapIsEmpity())
            return null;
        else
            return smsChannels.get(rid);

    }

    public static void RemoveChanelById(int rid) {
        if (!CheckSmsChanelMapIsEmpity())
            smsChannels.remove(rid);
    }

    /**
     * A positive body length means the body holds a UTF-8 file path. If the path names an existing
     * regular file, the header is rewritten with the file's length and written, then the file
     * follows in 8192-byte chunks. A 20000-byte file therefore goes as 8192, 8192 and 3616 bytes.
     * If the path is not a regular file, nothing is written. A zero or negative length writes the
     * packet unchanged.
     */
    public static void UseChannelSendToPC(Channel channel, Packet packet) {
        int bodyLength = packet.getBodyLength();

        if (bodyLength > 0)// 如果body中有文件路径
        {
            try {
                byte[] body = new byte[bodyLength];
                // Copies only the first bodyLength bytes, in case the body buffer is longer than
                // the stored length.
                System.arraycopy(packet.getBody(), 0, body, 0, bodyLength);

                String filePath = new String(body, 0, bodyLength, "utf-8");
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    RandomAccessFile raf = new RandomAccessFile(file, "r");
                    long fileLength = raf.length();
                    // The header must carry the file length before it is written, because the file
                    // bytes, not the path, follow it on the channel.
                    packet.setBodyLength((int) fileLength);
                    channel.write(packet);
                    channel.write(new ChunkedFile(raf, 0, fileLength, 8192));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            channel.write(packet);
    }

    /**
     * Does nothing when no channel is stored for rid, so the reply is dropped without error.
     */
    public static void WrapSendToPC(int rid, Packet packet) {
        Channel channel = SmsMessageHandler.GetSpecialChanelById(rid);
        if (channel != null) {
            SmsMessageHandler.UseChannelSendToPC(channel, packet);
        }
    }

    @Override
    public void onCreateXmlFile(XmlSerializer serializer, int recordId) {

    }

    @Override
    public void HandleMessage() {
        // Command bytes 0x01 and 0x15 are literals here; the rest are SmsMmsCommander constants. A
        // byte with no matching case is ignored.
        switch (packet.getCmd()) {
            case (byte) 0x01:
                smsHandler.GetAllSmsAndMMS(packet);
                break;
            case SmsMmsCommander.CMD_DELETE_THREADS:
                smsHandler.smsDeleteThreads(packet);
                break;
            case SmsMmsCommander.CMD_DELETE_SMS:
                smsHandler.smsDeleteSms(packet);
                break;
            case SmsMmsCommander.CMD_SEND_MESSAGE:
                // Only this command adds the current channel to PcServer's channel collection, and
                // it does so before the send starts.
                PcServer.getInstance().getAllChannels().add(channel);
                smsHandler.smsSendMessage(packet);
                break;
            case SmsMmsCommander.CMD_INSERT_SMS:
                smsHandler.smsInsertSms(packet);
                break;
            case SmsMmsCommander.CMD_UPDATE_READ:
                smsHandler.smsUpdateToRead(packet);
                break;
            case SmsMmsCommander.CMD_DELETE_MMS:
                smsHandler.smsDeleteMms(packet);
                break;
            case SmsMmsCommander.CMD_GET_SIMMESSAGE:
                smsHandler.smsGetSimMessage(packet);
                break;
            case SmsMmsCommander.CMD_DELETE_SIMMESSAGE:
                smsHandler.smsDeleteSimSms(packet);
                break;
            case SmsMmsCommander.CMD_COPY_SIMMESSAGE:
                smsHandler.copySimMessage(packet);
                break;
            case SmsMmsCommander.CMD_GET_MYFAVORITE:
                smsHandler.getMyFavoriteMessage(packet);
                break;
            case SmsMmsCommander.CMD_DELETE_MYFAVORITE:
                smsHandler.smsDeleteFavSms(packet);
                break;
            case SmsMmsCommander.CMD_COPYTO_MYFAVORITE:
                smsHandler.copyFavoriteMessage(packet);
                break;
            case (byte) 0x15:
            smsHandler.CopySms2Fav(packet);
            break;
            case SmsMmsCommander.CMD_GETMMS_BYID:
                smsHandler.getSingleMMSByID(packet);
                break;
            case SmsMmsCommander.CMD_INSERT_MMS:
                smsHandler.insertMMSFromPC(packet);
                break;
            case SmsMmsCommander.CMD_DELETE_ALLSMS:
                smsHandler.smsDeleteAllSms(packet);
                break;
            case SmsMmsCommander.CMD_SMS_CLOUD_BACKUP:
                smsHandler.backup2cloud(packet);
                break;
            default:
                break;
        }
    }



}
