package com.vivo.transfer.sharescreen;

/**
 * The frame task of the service's older start path (onStart); it sends as SendScreenTask does.
 */
public class SendScreenLegacyTask extends SendScreenTask {

    public SendScreenLegacyTask(ShareScreenService service) {
        super(service);
    }
}
