/*
 * Entry page of the screen-sharing feature. It offers share and receive choices and sends them to
 * switcher pages 6 and 7, while back-home goes to page 1.
 */
package com.vivo.transfer.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.adapter.FragmentSwitcher;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;

public class ShareScreenMainFragment extends Fragment implements OnClickListener {

	private View rootView;
	private ImageView backButton;
	private TextView titleView, backHomeView;
	private TextView shareView, receiverView;
	/**
	 * Comes from the constructor, or from the pager in onCreateView when the system rebuilds the
	 * page. Every click depends on it.
	 */
	private FragmentSwitcher switcher;

	public ShareScreenMainFragment() {

	}

	@SuppressLint("ValidFragment")
	public ShareScreenMainFragment(FragmentSwitcher switcher) {
		this.switcher = switcher;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Here, not in onCreate: a page the system rebuilds is created before the activity has
		// its layout, which holds main_title. It takes its pager's switcher then.
		getActivity().findViewById(R.id.main_title).setVisibility(View.GONE);
		if (switcher == null) {
			switcher = MainLayoutPageAdapter.switcherOf(container);
		}
		rootView = inflater.inflate(R.layout.fragment_share_screen_main, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		backHomeView = (TextView) rootView.findViewById(R.id.tv_back_home);
		shareView = (TextView) rootView.findViewById(R.id.tv_share);
		receiverView = (TextView) rootView.findViewById(R.id.tv_receiver);

		// This page hides its back arrow; the back-home text is its only way out.
		backButton.setVisibility(View.GONE);
		titleView.setText(R.string.share_main_tv_title);
		backHomeView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		receiverView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			switcher.onSwitchToNextFragment(6);
			break;
		case R.id.tv_receiver:
			switcher.onSwitchToNextFragment(7);
			break;
		case R.id.tv_back_home:
			backPressed();
			break;
		default:
			break;
		}
	}

	public void backPressed() {
		switcher.onSwitchToNextFragment(1);
	}
}
