/*
 * Fills a ListView with 100 ContactItem entries and passes them to ContactAdapter, together with
 * the inflater and the AnimateLinearLayout that wraps the list.
 */
package com.vivo.transfer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vivo.PCTools.R;
import com.vivo.transfer.animate.AnimateLinearLayout;

import java.util.ArrayList;

public class CameraFragment extends Fragment {

    private View mRootView;
    private AnimateLinearLayout animateLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.main_animate_contact, container,
                false);
        animateLayout = (AnimateLinearLayout) mRootView
                .findViewById(R.id.linearLayout);
        ListView mListView = (ListView) mRootView
                .findViewById(R.id.contactList);
        ArrayList contactList = new ArrayList();
        // Each entry is a new ContactItem built from this fragment; the count is fixed at 100.
        for (int i = 0; i < 100; i++) {
            contactList.add(new ContactItem(this));
        }
        // The adapter gets animateLayout as well as the rows.
        mListView.setAdapter(new ContactAdapter(this, inflater, contactList,
                animateLayout));
        return mRootView;
    }

    /**
     * These lifecycle overrides only call through to Fragment and add nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
