package com.vivo.transfer.fragments;

import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.socket.udp.UDPSocketThread;

/**
 * Tells the phones around that this phone shares the group ShareScreenFragment.groupName: UDP 233
 * "name:imei" to everyone on the network.
 */
public class ShareThread extends Thread {
    private final GroupListFragment fragment;

    public ShareThread(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String data = ShareScreenFragment.groupName + ":" + fragment.IMEI;
        UDPSocketThread udpSocketThread = UDPSocketThread.getInstance(BaseApplication.getInstance(), fragment.context);
        udpSocketThread.sendUDPdata(233, UDPSocketThread.getAPopen() ? "192.168.43.255" : "255.255.255.255", data);
    }
}
