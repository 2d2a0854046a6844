/*
 * On a click it colors the activity's chatUserText with its highlightColor string, parsed by
 * Color.parseColor, which throws if the string is not a valid color.
 */
package com.vivo.transfer.activity;

import android.graphics.Color;
import android.view.View;

/**
 * The online phones tab: highlighted when chosen.
 */
public class ChatUserClickListener implements View.OnClickListener {
    private final ChatInfoActivity activity;

    public ChatUserClickListener(ChatInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.chatUserText.setTextColor(Color.parseColor(activity.highlightColor));
    }
}
