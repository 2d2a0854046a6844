/*
 * Handles telephony-module packets from the PC on a channel, where HandleMessage dispatches on the
 * command byte to bookmark sync, hang-up or answer. Only bookmark sync replies, by sending what
 * BookMarkUri returns; hang-up and answer send nothing back. speakerOn is the shared speaker flag
 * read and written by CallAudioController and CallHelper.
 */
package com.vivo.PCTools.telephony;

import android.content.Context;

import com.vivo.PCTools.BookMark.BookMarkUri;
import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class TelephonyHandler extends MessageWorker {
    public static boolean speakerOn = false;

    /**
     * Recreated for each bookmark command.
     */
    private BookMarkUri bookmarkHandler;

    public TelephonyHandler(Packet pack, Channel chan, Context context) {
        super(pack, chan, context);
    }

    @Override
    public void onCreateXmlFile(XmlSerializer serializer, int arrayIndxNum) {
    }

    @Override
    public void HandleMessage() {
        // Commands 18 and 19 run on the handling thread, and answering blocks it for about 3
        // seconds in AnswerRingingCall; unknown commands are ignored.
        switch (packet.getCmd()) {
            // bookmark sync
            case 1:
                bookmarkHandler = new BookMarkUri(context);
                SendToPC(bookmarkHandler.ParserAndInsert(packet));
                break;
            // hang up
            case 19:
                CallHelper.EndCall(context);
                break;
            // answer
            case 18:
                CallHelper.AnswerRingingCall(context);
                break;
            default:
                break;
        }
    }

    /**
     * Builds an empty reply that echoes the request's message id and command, with module 14,
     * reply code 0 and no body.
     */
    public Packet MakeProtocal(Packet pack) {
        LogUtil.logD("TelePhoneHandler", "PhoneIncomingCall");
        Packet pc_packet = new Packet();
        pc_packet.setVersion((short)1);
        pc_packet.setMegId(pack.getMegIdInt());
        pc_packet.setHeadLength((short)0);
        pc_packet.setModule((short)14);
        pc_packet.setCmd(pack.getCmd());
        pc_packet.setRelyCode((byte)0);
        pc_packet.setBodyLength(0);
        return pc_packet;
    }
}
