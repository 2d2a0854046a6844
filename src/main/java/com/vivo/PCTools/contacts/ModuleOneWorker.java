/*
 * Runs a module-1 request through ContactsService and sends the packet it returns. If the service
 * throws IOException, it sends an empty reply marked with relyCode -1 instead, so the PC still
 * gets an answer.
 */
package com.vivo.PCTools.contacts;

import android.content.Context;

import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.LogUtil;

import java.io.IOException;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

/** Module 1 (contacts, groups, call log): ContactsService does the work, this sends its reply. */
public class ModuleOneWorker extends MessageWorker {

    public ModuleOneWorker(Packet packet, Channel channel, Context ctx) {
        super(packet, channel, ctx);
    }

    @Override
    public void HandleMessage() {
        Packet reply;
        try {
            reply = new ContactsService(context).contactsDoProcess(packet);
        } catch (IOException e) {
            LogUtil.logE("ModuleOneWorker", e);
            reply = makeReply(packet, "");
            reply.setRelyCode((byte) -1);
        }
        SendToPC(reply);
    }

    /**
     * Writes nothing, because the reply for this module is built entirely by ContactsService.
     */
    @Override
    public void onCreateXmlFile(XmlSerializer serializer, int type) {
    }
}
