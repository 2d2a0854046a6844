package com.vivo.transfer.fragments;

/**
 * A row of the camera page's demo list.
 */
public class ContactItem {
    private final CameraFragment fragment;

    public ContactItem(CameraFragment fragment) {
        this.fragment = fragment;
    }
}
