/*
 * Fragment for the fourth guide page; it inflates guide_four without attaching it to the
 * container.
 */
package com.vivo.PCTools.MainActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.PCTools.R;

public class GuideFour extends Fragment {

	private View mRootView;

	/**
	 * The empty public constructor lets the framework re-create the fragment.
	 */
	public GuideFour() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.guide_four, container, false);
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
