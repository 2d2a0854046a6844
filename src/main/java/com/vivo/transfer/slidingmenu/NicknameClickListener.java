package com.vivo.transfer.slidingmenu;

import android.view.View;

public class NicknameClickListener implements View.OnClickListener {
    private final BaseActivity activity;

    public NicknameClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openProfile();
    }
}
