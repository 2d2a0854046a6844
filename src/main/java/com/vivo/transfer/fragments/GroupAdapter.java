/*
 * Reads the fragment's groupList on every call; updateData replaces that list from shareManager
 * before redrawing. Each cell is a TextView whose text and selected state follow isSharing: 1
 * wraps the name in the sharing string and selects the cell, and any other value shows the plain
 * name.
 */
package com.vivo.transfer.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.entity.GroupInfo;

/**
 * The group list's cells: each group's name, marked while it is sharing.
 */
public class GroupAdapter extends BaseAdapter {
    private final GroupListFragment fragment;

    public GroupAdapter(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    /** Reloads the groups from the store and redraws. */
    public void updateData() {
        fragment.groupList = fragment.shareManager.searchGroupList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // groupList must be set before the list first asks for its count.
        return fragment.groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            // group_item must inflate to a TextView, since both recycled and new cells are cast to
            // one.
            cell = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_item, parent, false);
        }
        GroupInfo group = (GroupInfo) getItem(position);
        cell.setText(group.isSharing == 1
                ? parent.getContext().getString(R.string.share_group_sharing, group.name) : group.name);
        // Set on every bind, so a recycled cell drops the mark of its previous group.
        cell.setSelected(group.isSharing == 1);
        return cell;
    }
}
