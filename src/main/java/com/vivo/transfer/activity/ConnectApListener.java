package com.vivo.transfer.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Not connected when sending: opens the search for the app's hotspots.
 */
public class ConnectApListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public ConnectApListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, ScanAPActivity.class));
    }
}
