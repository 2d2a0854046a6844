/*
 * Fills an ActionSlideExpandableListView with twenty placeholder rows and routes taps on each
 * row's buttonA and buttonB to an ActionItemListener for this fragment. The lifecycle overrides
 * only call through to Fragment.
 */
package com.vivo.transfer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.vivo.PCTools.R;
import com.vivo.transfer.expandableList.ActionSlideExpandableListView;

public class PhotoFragment extends Fragment {
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.single_expandable_list, container, false);

        ActionSlideExpandableListView list = (ActionSlideExpandableListView)mRootView.findViewById(R.id.list);
        list.setAdapter(buildDummyData());
        list.setItemActionListener(new ActionItemListener(this), R.id.buttonA, R.id.buttonB);

        return mRootView;
    }

    /**
     * Builds an ArrayAdapter over the strings "Item 0" to "Item 19", each shown in the text view
     * of the row layout. It calls getActivity, so use it only while the fragment is attached.
     */
    public ListAdapter buildDummyData() {
        final int SIZE = 20;
        String[] values = new String[SIZE];
        for(int i=0; i<SIZE; i++) {
            values[i] = "Item " + i;
        }

        ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.expandable_list_item, R.id.text, values);

        return adapter;
    }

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
