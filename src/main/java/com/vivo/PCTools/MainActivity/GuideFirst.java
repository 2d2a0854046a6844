/*
 * Fragment for the first guide page; it inflates guide_first without attaching it, leaving that to
 * the container's owner, and logs a debug line when created.
 */
package com.vivo.PCTools.MainActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.PCTools.R;
import com.vivo.PCTools.util.LogUtil;

public class GuideFirst extends Fragment {

	private View mRootView;

	/**
	 * The empty public constructor lets the framework re-create the fragment.
	 */
	public GuideFirst() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.guide_first, container, false);
		LogUtil.logD("GuideFirst = ", "guide create first");
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
