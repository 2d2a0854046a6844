package com.vivo.transfer.view;

/** Told when the refreshing header's cancel button is pressed. */
public interface CancelListener {
    void onCancel();
}
