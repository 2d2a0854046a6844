/*
 * Stops this phone sharing a group when the dialog's stop button is pressed. A UDP 234 broadcast
 * carries the group name to the others. The share service is then stopped, the notification is
 * dismissed, the group's sharing status is set to stopped, and the fragment is updated.
 */
package com.vivo.transfer.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.entity.GroupInfo;
import com.vivo.transfer.sharescreen.ShareScreenService;

/**
 * Stop share: the others are told (UDP 234 with the group's name), the frames stop and the group
 * is no longer marked sharing.
 */
public class StopShareClickListener implements DialogInterface.OnClickListener {
    private final GroupListFragment fragment;
    private final GroupInfo group;
    private final View view;

    public StopShareClickListener(GroupListFragment fragment, GroupInfo group, View view) {
        this.fragment = fragment;
        this.group = group;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UDPSocketThread udpSocketThread = UDPSocketThread.getInstance(BaseApplication.getInstance(), fragment.context);
        udpSocketThread.sendUDPdata(234, UDPSocketThread.getAPopen() ? "192.168.43.255" : "255.255.255.255", group.name);
        fragment.context.stopService(new Intent(fragment.context, ShareScreenService.class));
        BaseApplication.getInstance().dismissShareNotify();
        fragment.shareManager.updateSharingStatusToStop(group.name);
        fragment.stopShare();
    }
}
