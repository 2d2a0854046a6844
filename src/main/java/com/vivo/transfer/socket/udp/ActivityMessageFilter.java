package com.vivo.transfer.socket.udp;

import com.vivo.transfer.entity.Message;

/**
 * A screen that takes the messages meant for it: true when the message is this screen's.
 */
public interface ActivityMessageFilter {
    boolean isThisActivityMsg(Message message);
}
