/*
 * Runs the transfer screen: a pager with a file page and a history page, two tab buttons above it,
 * and a send bar that counts the items chosen elsewhere. onCreateView sets the operation type to 0
 * through the content provider, finds the views, builds the pager and registers a receiver for the
 * send broadcast, which onDestroyView unregisters. Each broadcast replaces sendData and shows or
 * hides the send bar by its size. Back and home clicks look at the page now shown and at page 0,
 * hand the back step to that page fragment and clear the send bar where needed.
 */
package com.vivo.transfer.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.adapter.BasePageAdapter;
import com.vivo.transfer.adapter.FragmentSwitcher;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;
import com.vivo.transfer.adapter.MyFragmentPagerAdapter;
import com.vivo.transfer.dao.OperationContenProvider;

import java.util.ArrayList;
import java.util.List;

public class TransferMainLayoutFragment extends Fragment implements
		OnClickListener {
	Button fileTab, historyTab;
	private ViewPager viewPager;
	private FragmentManager fragmentManager;
	public MyFragmentPagerAdapter pagerAdapter;

	BasePageAdapter pageAdapter;

	private ImageView backIcon, homeButton;
	private com.vivo.transfer.adapter.FragmentSwitchListener pageSwitcher;

	private FragmentSwitcher switchListener;

	RelativeLayout sendBar;
	private Button sendButton;
	private Button cancelButton;

	TextView sendCountText;
	/**
	 * Size of the last list received; 0 when the broadcast carried none.
	 */
	int sendCount;
	/**
	 * Item list from the latest send broadcast; it is created empty for each new view and then
	 * replaced, not copied, by the receiver.
	 */
	List sendData;

	private View view;

	private Context activityContext;

	private SendDataReceiver dataReceiver;



	/**
	 * The no-argument constructor below, which the system uses to rebuild the page, leaves
	 * switchListener and fragmentManager null: onCreateView then takes the switcher of the pager
	 * that shows the page.
	 */
	public TransferMainLayoutFragment(FragmentSwitcher listener,
			FragmentManager fragmentManager) {
		switchListener = listener;
		this.fragmentManager = fragmentManager;
	}


	public TransferMainLayoutFragment() {

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Here, not in onCreate: a page the system rebuilds is created before the activity has
		// its layout, which holds main_title.
		getActivity().findViewById(R.id.main_title).setVisibility(View.GONE);
		if (switchListener == null) {
			switchListener = MainLayoutPageAdapter.switcherOf(container);
		}
		view = inflater.inflate(
				R.layout.fragment_transfer_mainlayout, container, false);

		// A fresh list for each view: the receiver only acts while sendData is not null, so this
		// lets it work again after a broadcast without the extra has set it to null.
		sendData = new ArrayList<>();

		// Set before updateOperationType, which builds its provider from this context.
		activityContext = getActivity();
		updateOperationType();
		initView();
		// Runs after initView, since it needs the viewPager that initView found.
		setupPager();

		dataReceiver = new SendDataReceiver();
		IntentFilter receiverFilter = new IntentFilter("COM.VIVO.TREANSFER.SEND");
		// This registration is undone in onDestroyView, as a view made again registers again.
		getActivity().registerReceiver(dataReceiver, receiverFilter);

		return view;
	}

	private void initView() {
		view.findViewById(R.id.transfer_title).setVisibility(View.VISIBLE);
		viewPager = (ViewPager) view.findViewById(R.id.transfer_pager);
		backIcon = (ImageView) view.findViewById(R.id.iv_back);
		homeButton = (ImageView) view.findViewById(R.id.bt_home);
		fileTab = (Button) view.findViewById(R.id.bt_file);
		historyTab = (Button) view.findViewById(R.id.bt_history);

		sendBar = (RelativeLayout) view.findViewById(R.id.rl_send);
		sendButton = (Button) view.findViewById(R.id.bt_send);
		cancelButton = (Button) view.findViewById(R.id.bt_cancel);
		sendCountText = (TextView) view.findViewById(R.id.tv_send_count);

		backIcon.setOnClickListener(this);
		fileTab.setOnClickListener(this);
		historyTab.setOnClickListener(this);
		// A view keeps one click listener, so the anonymous listeners set below take the place of
		// this one for send and cancel; only back, home and the two tabs reach onClick.
		sendButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the transferring screen in the activity's fl_realcontainer and puts it on
				// the back stack, so a back press returns here; commitAllowingStateLoss lets the
				// commit go through even after the activity has saved its state.
				FragmentManager fragmentmanager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction transaction = fragmentmanager
						.beginTransaction();
				DetailTransferringFragment transfer = new DetailTransferringFragment();
				Bundle args = new Bundle();
				transfer.setArguments(args);
				transaction.add(R.id.fl_realcontainer, transfer);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the bar but leaves sendData as it is; dismissSendBar also clears the list.
				if (sendBar.isShown()) {
					sendBar.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setupPager() {
		pageAdapter = new BasePageAdapter(getActivity(), viewPager);
		pageAdapter.addTab(getString(R.string.title_file), FileFragment.class,
				null);
		pageAdapter.addTab(getString(R.string.title_history),
				HistoryFragment.class, null);

		// The pages belong to this screen, so they go with it and a later visit builds them anew.
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Keeps the listener that the pager adapter exposes for the file page; navigateHome calls
		// that listener on the adapter directly.
		pageSwitcher = pagerAdapter.fileFragmentListener;
	}

	/**
	 * Routes a back step by what the pager shows: cur is the page at the current index, pre is
	 * page 0. The checks on cur alone come first, so a history page falls through to the pairs
	 * that test pre. Example: at index 1 with HistoryFragment shown and a PictureFragment at index
	 * 0, the switcher gets 0, the picture page takes the back step and the send bar is cleared.
	 * Any other mix does nothing.
	 */
	public void backPressed() {
		int index = viewPager.getCurrentItem();
		Fragment cur = pagerAdapter.getItem(index);
		Fragment pre = pagerAdapter.getItem(0);
		if (cur instanceof AppFragment) {
			((AppFragment) cur).backPressed();
			// App, picture and media pages clear the send bar between their back step and their
			// status refresh; the two others pages leave the bar alone.
			dismissSendBar();
			((AppFragment) cur).updateAppStatus();
		} else if (cur instanceof PictureFragment) {
			((PictureFragment) cur).backPressed();
			dismissSendBar();
			((PictureFragment) cur).updatePicStatus();
		} else if (cur instanceof MediaFragment) {
			((MediaFragment) cur).backPressed();
			dismissSendBar();
			((MediaFragment) cur).updateMediaStatus();
		} else if (cur instanceof OthersFragment) {
			((OthersFragment) cur).backPressed();
		} else if (cur instanceof OthersListFragment) {
			((OthersListFragment) cur).backPressed();
		}

		else if (cur instanceof FileFragment) {
			switchListener.onSwitchToNextFragment(0);
			((FileFragment) cur).backPressed();
		} else if (cur instanceof HistoryFragment && pre instanceof AppFragment) {
			switchListener.onSwitchToNextFragment(0);
			((AppFragment) pre).backPressed();
			dismissSendBar();
		} else if (cur instanceof HistoryFragment
				&& pre instanceof PictureFragment) {
			switchListener.onSwitchToNextFragment(0);
			((PictureFragment) pre).backPressed();
			dismissSendBar();
		} else if (cur instanceof HistoryFragment
				&& pre instanceof MediaFragment) {
			switchListener.onSwitchToNextFragment(0);
			((MediaFragment) pre).backPressed();
			dismissSendBar();
		} else if (pre instanceof FileFragment && cur instanceof HistoryFragment) {
			switchListener.onSwitchToNextFragment(0);
			((FileFragment) pre).backPressed();
		}else if (pre instanceof OthersFragment && cur instanceof HistoryFragment) {
			switchListener.onSwitchToNextFragment(0);
			((OthersFragment) pre).backPressed();
		}else if (pre instanceof OthersListFragment && cur instanceof HistoryFragment) {
			switchListener.onSwitchToNextFragment(0);
			((OthersListFragment) pre).backPressed();
		}
	}

	/**
	 * Empties the selection and hides the bar; isShown is true only when the bar and all its
	 * parents are visible, so a bar on a hidden screen keeps its visibility.
	 */
	public void dismissSendBar() {
		if (sendData != null) {
			sendData.clear();
		}

		if (sendBar.isShown()) {
			sendBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			backPressed();
			break;
		case R.id.bt_file:
			// The chosen tab gets the tab background and black text, the other gets no background
			// and gray text, then the pager moves to the matching index: 0 for files, 1 for
			// history.
			fileTab.setBackgroundResource(R.drawable.icon_tabs);
			historyTab.setBackground(null);
			fileTab.setTextColor(Color.BLACK);
			historyTab.setTextColor(Color.GRAY);
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_history:
			historyTab.setBackgroundResource(R.drawable.icon_tabs);
			fileTab.setBackground(null);
			fileTab.setTextColor(Color.GRAY);
			historyTab.setTextColor(Color.BLACK);
			viewPager.setCurrentItem(1);
			// Reloads the history list through its shared instance each time its tab is picked.
			HistoryFragment.getInstance().refreshAdapter();

			break;
		case R.id.bt_home:
			navigateHome();
			break;

		default:
			break;
		}

	}

	/**
	 * Writes type 0 to the operation table through the provider, with no selection or arguments,
	 * each time the view is created.
	 */
	final void updateOperationType() {
		OperationContenProvider provider = new OperationContenProvider(
				activityContext);
		Uri uri = Uri.parse("content://com.vivo.transfer.operation/operation");
		ContentValues values = new ContentValues();
		values.put("type", 0);
		provider.updateData(getActivity(), uri, values, null, null);
	}


	@Override
	public void onDestroyView() {
		// Pairs with the registerReceiver in onCreateView; it runs on every view teardown, so each
		// registration is undone once.
		getActivity().unregisterReceiver(dataReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		new Thread() {

			@Override
			public void run() {
			}
		}.start();
		super.onDetach();
	}

	/**
	 * Handles COM.VIVO.TREANSFER.SEND: the string list in the sendData extra becomes the
	 * selection, and its size drives the send bar.
	 */
	public class SendDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (sendData != null) {
				sendData.clear();
				// The list from the intent takes the place of the old one. When the extra is
				// missing, sendData turns null, the bar is hidden and the outer check skips later
				// broadcasts until onCreateView makes a new list.
				sendData = intent.getStringArrayListExtra("sendData");
				if (sendData != null) {
					sendCount = sendData.size();
				} else {
					sendCount = 0;
				}
				// Example: three paths show the bar with the text 3; an empty list or no list
				// hides both the bar and the count.
				if (sendCount > 0) {
					sendBar.setVisibility(View.VISIBLE);
					sendCountText.setVisibility(View.VISIBLE);
					sendCountText.setText("" + sendCount);
				} else {
					sendBar.setVisibility(View.GONE);
					sendCountText.setVisibility(View.GONE);
				}


				Log.i("TransferMainLayoutFragment", "===onReceive===" + sendCount);

			}
		}

	}

	/**
	 * Home click: like backPressed, but for app, picture, media and both others pages the page
	 * first takes its own back step, and backPressed then runs again for the page shown at that
	 * point. For OthersListFragment, the adapter's file listener then gets 10 and the pager
	 * switcher gets 0. The file and history cases match backPressed.
	 */
	private void navigateHome() {
		int index = viewPager.getCurrentItem();
		Fragment cur = pagerAdapter.getItem(index);
		Fragment pre = pagerAdapter.getItem(0);
		if (cur instanceof AppFragment) {
			((AppFragment) cur).backPressed();
			((AppFragment) cur).updateAppStatus();
			dismissSendBar();

			backPressed();

		} else if (cur instanceof PictureFragment) {
			((PictureFragment) cur).backPressed();
			((PictureFragment) cur).updatePicStatus();
			dismissSendBar();

			backPressed();
		} else if (cur instanceof MediaFragment) {
			((MediaFragment) cur).backPressed();
			((MediaFragment) cur).updateMediaStatus();
			dismissSendBar();

			backPressed();
		} else if (cur instanceof OthersFragment) {
			((OthersFragment) cur).backPressed();
			backPressed();
		}

		else if (cur instanceof OthersListFragment) {
			((OthersListFragment) cur).backPressed();
			backPressed();
			pagerAdapter.fileFragmentListener
					.onSwitchToNextFragment(10);
			switchListener
					.onSwitchToNextFragment(0);
		}

		else if (cur instanceof FileFragment) {
			switchListener.onSwitchToNextFragment(0);
			((FileFragment) cur).backPressed();
		}

		else if (cur instanceof HistoryFragment && pre instanceof AppFragment) {
			switchListener.onSwitchToNextFragment(0);
			((AppFragment) pre).backPressed();
			dismissSendBar();
		} else if (cur instanceof HistoryFragment
				&& pre instanceof PictureFragment) {
			switchListener.onSwitchToNextFragment(0);
			((PictureFragment) pre).backPressed();
			dismissSendBar();
		} else if (cur instanceof HistoryFragment
				&& pre instanceof MediaFragment) {
			switchListener.onSwitchToNextFragment(0);
			((MediaFragment) pre).backPressed();
			dismissSendBar();
		} else if (pre instanceof FileFragment && cur instanceof HistoryFragment) {
			switchListener.onSwitchToNextFragment(0);
			((FileFragment) pre).backPressed();
		} else if (pre instanceof OthersFragment
				&& cur instanceof HistoryFragment) {
			switchListener.onSwitchToNextFragment(0);
			((OthersFragment) pre).backPressed();
		} else if (pre instanceof OthersListFragment
				&& cur instanceof HistoryFragment) {
			switchListener.onSwitchToNextFragment(0);
			((OthersListFragment) pre).backPressed();
		}
	}

}
