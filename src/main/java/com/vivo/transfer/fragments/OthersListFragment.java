/*
 * Shows the file list for one category chosen by type, with two breadcrumb tabs plus a third-level
 * title naming that type. When the page is rebuilt, onCreateView restores type from the saved
 * bundle and looks up the loading, list and empty views. It then calls initView, which sets the
 * title, creates a FileListHandler and starts a CategoryFileLoader for the type. The first tab
 * switches with code 9; the second tab, like backPressed, switches with code 8.
 */
package com.vivo.transfer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.file.explore.FileCategoryHelper;
import com.vivo.transfer.adapter.FragmentSwitchListener;
import com.vivo.transfer.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class OthersListFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    LayoutInflater mInflater;
    Context mContext;
    Handler mHandler = null;

    FileCategoryHelper categoryHelper;

    private TextView firstTabView;
    private TextView secondTabView;
    TextView titleView;
    ImageView thirdIcon;
    ListView listView;
    RelativeLayout loadingView;
    RelativeLayout emptyView;
    private FragmentSwitchListener switchListener;
    /**
     * Types 0 to 5 follow OthersFragment's row order and 6 gets the music title; the value is kept
     * across rebuilds under the bundle key "type".
     */
    private int type;
    ArrayList items;
    FileListAdapter adapter;
    /**
     * The system rebuilds the page through this constructor: onCreateView then takes the pager's
     * listener and the type saved in onSaveInstanceState.
     */
    public OthersListFragment() {
    }

    /**
     * type picks the title in initView and is handed to the CategoryFileLoader.
     */
    public OthersListFragment(FragmentSwitchListener switchListener,int type) {
        this.switchListener = switchListener;
        this.type=type;
    }

    public void backPressed() {
        switchListener.onSwitchToNextFragment(8);
    }

    /**
     * Position 1 maps to OFFICE rather than DOC, and any position outside 0 to 5, including 6,
     * returns null, so callers must handle a null result.
     */
    public FileCategoryHelper.FileCategory getFileCategory(int position) {
        FileCategoryHelper.FileCategory fc = null;
        switch (position) {
            case 0:
                fc = FileCategoryHelper.FileCategory.VIDEO;
                break;
            case 1:
                fc = FileCategoryHelper.FileCategory.OFFICE;
                break;
            case 2:
                fc = FileCategoryHelper.FileCategory.APK;
                break;
            case 3:
                fc = FileCategoryHelper.FileCategory.BOOK;
                break;
            case 4:
                fc = FileCategoryHelper.FileCategory.ZIP;
                break;
            case 5:
                fc = FileCategoryHelper.FileCategory.OTHER;
                break;
        }
        return fc;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (switchListener == null) {
            switchListener = MyFragmentPagerAdapter.listenerOf(container);
        }
        // Only a rebuilt page receives a bundle; a fresh page keeps the type given to its
        // constructor.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
        // Every view is looked up before initView, which writes to titleView and registers the tab
        // clicks.
        rootView = inflater.inflate(R.layout.otherslist_fragment_layout, container, false);
        loadingView = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        listView = (ListView) rootView.findViewById(R.id.listView);
        emptyView = (RelativeLayout)rootView.findViewById(R.id.empty);
        firstTabView = (TextView) rootView.findViewById(R.id.tv_first);
        firstTabView.setText(R.string.title_file);
        secondTabView = (TextView) rootView.findViewById(R.id.tv_second);
        secondTabView.setText(R.string.type_other);
        titleView = (TextView) rootView.findViewById(R.id.tv_third);
        thirdIcon = (ImageView) rootView.findViewById(R.id.iv_third);
        thirdIcon.setVisibility(View.VISIBLE);
        mInflater = inflater;
        mContext = getActivity();
        // Created before initView so the helper already exists when the loader starts.
        categoryHelper = new FileCategoryHelper(mContext);
        initView();
        return rootView;
    }

    public void initView() {
        // A type outside 0 to 6 leaves the title as the layout sets it.
        switch (type) {
            case 0:
                titleView.setText(R.string.other_video);
                break;
            case 1:
                titleView.setText(R.string.other_doc);
                break;
            case 2:
                titleView.setText(R.string.other_apk);
                break;
            case 3:
                titleView.setText(R.string.other_text);
                break;
            case 4:
                titleView.setText(R.string.other_zip);
                break;
            case 5:
                titleView.setText(R.string.other_largefile);
                break;
            case 6:
                titleView.setText(R.string.other_music);
                break;

        }

        firstTabView.setOnClickListener(this);
        secondTabView.setOnClickListener(this);


        // The handler is created first and the loader second; the loader receives this fragment
        // and the type.
        mHandler = new FileListHandler(this);
        CategoryFileLoader fileLoader = new CategoryFileLoader(this,type);
        fileLoader.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_first:
                switchListener.onSwitchToNextFragment(9);
                break;
            case R.id.tv_second:
                backPressed();
                // After switching back, the third breadcrumb level, both its title and its icon,
                // is hidden.
                titleView.setVisibility(View.GONE);
                thirdIcon.setVisibility(View.GONE);
                break;
        }
    }
}
