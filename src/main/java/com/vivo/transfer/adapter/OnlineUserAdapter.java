package com.vivo.transfer.adapter;

import android.content.Context;

import java.util.List;

/**
 * The online phones' grid on the chat screen: the same cells as the home page's connected list.
 */
public class OnlineUserAdapter extends ConnectListAdapter {

    public OnlineUserAdapter(Context context, List people) {
        super(context, people);
    }
}
