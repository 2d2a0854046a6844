package com.vivo.transfer.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.transfer.entity.GroupInfo;

/**
 * The entry key's OK: the group's key opens the player on the sharing phone (its address looked
 * up by its IMEI among the online phones); another key is refused.
 */
public class GroupNameSureListener implements DialogInterface.OnClickListener {
    private final GroupListFragment fragment;
    private final String groupName;
    private final GroupInfo group;

    public GroupNameSureListener(GroupListFragment fragment, String groupName, GroupInfo group) {
        this.fragment = fragment;
        this.groupName = groupName;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String key = fragment.groupNameDialog.getEditText().getText().toString().trim();
        if (!key.equals(group.enterKey)) {
            Toast.makeText(fragment.context, R.string.share_enter_key_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        fragment.app.setGroupName(groupName);
        fragment.app.setRemoteImei(group.imei);
        fragment.app.setgroupIP(group.imei);
        fragment.switcher.onSwitchToNextFragment(5);
    }
}
