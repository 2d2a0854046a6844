/*
 * Serves SMS-module requests: HandleMessage reads the command byte of the received Protocal and
 * calls the matching method on an SmsService built with this handler. A static map from integer
 * key to Netty Channel lets code look up a channel. The static send helpers write a Protocal to
 * that channel and stream a file from disk when the body names one. Unknown commands, and the
 * cases with empty branches, produce no reply here.
 */
package com.vivo.PCTools.sms;

import android.content.Context;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;
import com.vivo.PCTools.server.Server;
import com.vivo.PCTools.util.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.stream.ChunkedFile;
import org.xmlpull.v1.XmlSerializer;

public class SmsOperatorHandler extends BaseWorker {
    /**
     * Shared by all instances; each constructor call replaces it with a new empty map, so entries
     * stored before the latest construction are lost.
     */
    public static HashMap<Integer, Channel> smschanelmap;

    final SmsService mSmsService;

    public SmsOperatorHandler(Protocal p, Channel c, Context t) {
        super(p, c, t);
        mSmsService = new SmsService(this);
        smschanelmap = new HashMap<Integer, Channel>();
    }

    @Override
    public void HandleMessage() {
        // Command values come from SmsMmsCommander; unmatched values reach default and are
        // ignored.
        byte cmd = recv.getCmd();
        switch (cmd) {
        case SmsMmsCommander.CMD_SEND_MMS:
            mSmsService.GetAllSmsAndMMS(recv);
            break;
        case SmsMmsCommander.CMD_DELETE_THREADS:
            mSmsService.smsDeleteThreads(recv);
            break;
        case SmsMmsCommander.CMD_DELETE_SMS:
            mSmsService.smsDeleteSms(recv);
            break;
        case SmsMmsCommander.CMD_SEND_MESSAGE:
            // This is the only case that adds the requesting channel to the server's channel
            // group, and it does so before smsSendMessage starts.
            Server.getInstance().getAllChannels().add(channel);
            mSmsService.smsSendMessage(recv);
            break;
        case SmsMmsCommander.CMD_INSERT_SMS:
            mSmsService.smsInsertSms(recv);
            break;
        case SmsMmsCommander.CMD_SEND_UNSEENMESSAGE:
            mSmsService.smsSendUnReadMessage(recv);
            break;
        case SmsMmsCommander.CMD_UPDATE_READ:
            mSmsService.smsUpdateToRead(recv);
            break;
        case SmsMmsCommander.CMD_GETMMS_BYID:
            if (Config.HARDWARE.startsWith("mt")) {
                mSmsService.getSingleMMSByID(recv);
            } else {
                mSmsService.getSingleMMSByID(recv);
            }
            break;
        case SmsMmsCommander.CMD_INSERT_MMS:
            // MMS insertion runs only when Config.bBBK is set; otherwise this handler drops the
            // request.
            if (Config.bBBK) {
                mSmsService.insertMMSFromPC(recv);
            }
            break;
        case SmsMmsCommander.CMD_DELETE_MMS:
            mSmsService.smsDeleteMms(recv);
            break;
        case SmsMmsCommander.CMD_GET_SIMMESSAGE:
            mSmsService.smsGetSimMessage(recv);
            break;
        case SmsMmsCommander.CMD_COPY_SIMMESSAGE:
            mSmsService.copySimMessage(recv);
            break;
        case SmsMmsCommander.CMD_GET_MYFAVORITE:
            mSmsService.getMyFavoriteMessage(recv);
            break;
        case SmsMmsCommander.CMD_DELETE_MYFAVORITE:
            mSmsService.deleteFavoriteMessage(recv);
            break;
        case SmsMmsCommander.CMD_DELETE_SIMMESSAGE:
            mSmsService.deleteSimMessage(recv);
            break;
        case SmsMmsCommander.CMD_COPYTO_MYFAVORITE:
            mSmsService.copyFavoriteMessage(recv);
            break;
        case SmsMmsCommander.CMD_SENDMMS_FROMPC:
            if (Config.HARDWARE.startsWith("mt")) {
            }
            break;
        case SmsMmsCommander.CMD_RESTORESMS_MT:
            if (Config.HARDWARE.startsWith("mt")) {
            }
            break;
        case SmsMmsCommander.CMD_BACKUPSMS_MT:
            if (Config.HARDWARE.startsWith("mt")) {
            }
            break;
        case SmsMmsCommander.CMD_DELETE_ALLSMS:
            mSmsService.smsDeleteAllSms(recv);
            break;
        case SmsMmsCommander.CMD_SMS_CLOUD_BACKUP:
            mSmsService.backup2cloud(recv);
            break;
        default:
            break;
        }
    }
    
    public static boolean CheckSmsChanelMapIsEmpity()
    {
        return smschanelmap.isEmpty();
    }
    
    /**
     * Removal is skipped on an empty map; removing an absent key has no effect either way.
     */
    public static void RemoveChanelById(int key)
    {
        boolean IsEmpty = CheckSmsChanelMapIsEmpity();
        if (!IsEmpty)
        {
            smschanelmap.remove(key);
        }
    }
    
    /**
     * Returns null when the map is empty or has no entry for key, so callers must check for null,
     * as WrapSendToPC does.
     */
    public static Channel GetSpecialChanelById(int key)
    {
        boolean IsEmpty = CheckSmsChanelMapIsEmpity();
        if (IsEmpty)
        {
            return null;
        }
        else
        {
            return smschanelmap.get(key);
        }
    }
    
    /**
     * A non-empty body is read as a UTF-8 file path. The header's body length is replaced by the
     * file size, the header is written, and the file follows in 8192-byte chunks. Example: a
     * 300-byte file sends a header with body length 300, then one 300-byte chunk. A path that is
     * not an existing regular file writes nothing; I/O errors are only printed.
     */
    public static void UseChannelSendToPC(Channel channel, Protocal p)
    {               
        int bodyLen = p.getBodyLength();
        if (bodyLen > 0)
        {
            try {
                // the body carries the name of the file to stream
                byte[] filename = new byte[bodyLen];
                System.arraycopy(p.getBody(), 0, filename, 0, bodyLen);
                String sFileName = new String(filename, 0, bodyLen,
                        "utf-8");
                File f = new File(sFileName);
                if (f.exists() && f.isFile()) {
                    RandomAccessFile raf = new RandomAccessFile(f, "r");
                    long fileLength = raf.length();
                    // Body length is an int, so this cast holds file sizes up to Integer.MAX_VALUE
                    // bytes.
                    p.setBodyLength((int)fileLength);
                    channel.write(p);
                    channel.write(new ChunkedFile(raf, 0, fileLength, 8192));
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        else
        {
            // An empty body is sent as is, with no file lookup.
            channel.write(p);
        }
    }
    
    
    /**
     * Sends paramProto on the channel stored under key; when no channel is found, nothing is sent
     * and no error is raised.
     */
    public static  void WrapSendToPC(int key, Protocal paramProto)
    {
        Channel channel = SmsOperatorHandler.GetSpecialChanelById(key);
        if (channel  != null)
        {
            SmsOperatorHandler.UseChannelSendToPC(channel, paramProto);
        }
    }

    @Override
    public void onCreateXmlFile(XmlSerializer xmlSerializer, int iFlag_sdcard) {
       
    }

}
