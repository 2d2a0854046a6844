package com.vivo.transfer.sharescreen;

import android.os.Binder;

/**
 * What binding to ShareScreenService returns: the running service itself.
 */
public class ShareScreenBinder extends Binder {
    private final ShareScreenService service;

    public ShareScreenBinder(ShareScreenService service) {
        this.service = service;
    }
}
