/*
 * A refresh list view that, from every constructor, lays items out from the top instead of
 * stacking them from the bottom, and enables the fast-scroll thumb.
 */
package com.vivo.transfer.view;

import android.content.Context;
import android.util.AttributeSet;

public class ChatListView extends VivoRefreshListView {

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setStackFromBottom(false);
        this.setFastScrollEnabled(true); //快速从上面滚动到下面
    }
}
