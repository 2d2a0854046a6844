package com.vivo.transfer.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.vivo.transfer.entity.GroupInfo;

/**
 * A tap on a group offers to start, receive or stop its share.
 */
public class GroupItemClickListener implements AdapterView.OnItemClickListener {
    private final GroupListFragment fragment;

    public GroupItemClickListener(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.showShareOptionsDialog((GroupInfo) fragment.groupList.get(position), view);
    }
}
