package com.vivo.transfer.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.vivo.transfer.app.AppInfo;

/** A tap selects the app, or lets it go again; the operation table keeps the choice. */
public class AppItemClickListener implements AdapterView.OnItemClickListener {
    private final AppFragment fragment;

    public AppItemClickListener(AppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo app = (AppInfo) fragment.appInfos.get(position);
        app.isSelect = !app.isSelect;
        fragment.appAdapter.notifyDataSetChanged();
        fragment.updateApp(app);
    }
}
