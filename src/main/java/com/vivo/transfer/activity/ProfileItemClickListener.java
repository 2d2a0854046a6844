package com.vivo.transfer.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands a tap on a profile row (0 picture, 1 name) to the profile screen.
 */
public class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    private final ProfileActivity activity;

    public ProfileItemClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onItemClick(position);
    }
}
