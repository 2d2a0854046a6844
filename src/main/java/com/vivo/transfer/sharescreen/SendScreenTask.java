package com.vivo.transfer.sharescreen;

import com.vivo.transfer.capture.ScreenCapturer;
import com.vivo.transfer.entity.GroupMembers;
import com.vivo.transfer.socket.udp.UDPSocketThread;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * One run sends one frame of this phone's screen (UDP 235, the JPEG in Base64) to each viewer that
 * asked for one (236 puts the viewer among the application's group members) and forgets the
 * request: a viewer asks again for each frame it has shown. A run that finds no request ends the
 * task; the next request starts the service again, which schedules a new one.
 */
public class SendScreenTask extends TimerTask {
    final ShareScreenService service;

    public SendScreenTask(ShareScreenService service) {
        this.service = service;
    }

    @Override
    public void run() {
        List members = new ArrayList(service.mApplication.getGroupMembers());
        if (members.isEmpty()) {
            cancel();
            return;
        }
        if (service.screenCapturer == null) {
            service.screenCapturer = new ScreenCapturer();
        }
        String frame = service.screenCapturer.capture();
        if (frame == null) {
            return;
        }
        for (Object member : members) {
            service.mApplication.removeGroupMember((GroupMembers) member);
            UDPSocketThread.getInstance(service.mApplication, service.mContext)
                    .sendUDPdata(235, ((GroupMembers) member).selfIp, frame);
        }
    }
}
