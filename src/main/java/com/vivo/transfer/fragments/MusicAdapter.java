/*
 * Lists the fragment's music through the shared file-list adapter, reading fragment.musicItems on
 * every items() call.
 */
package com.vivo.transfer.fragments;

import java.util.List;

/** The music list: name and size. */
public class MusicAdapter extends FileListAdapter {
    private final MediaFragment fragment;

    public MusicAdapter(MediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<?> items() {
        return fragment.musicItems;
    }
}
