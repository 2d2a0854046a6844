package com.vivo.transfer.activity.imagefactory;

import android.view.View;

/**
 * One page of the picture editor over a part of its screen: the page finds its views there, then
 * binds their events.
 */
public abstract class BaseViewController {
    protected final ImageFactoryActivity activity;
    protected final View parent;

    public BaseViewController(ImageFactoryActivity activity, View parent) {
        this.activity = activity;
        this.parent = parent;
        initViews();
        initEvents();
    }

    public abstract void initViews();

    public abstract void initEvents();

    protected View findViewById(int id) {
        return parent.findViewById(id);
    }
}
