/*
 * The side menu list shown by every BaseActivity. onActivityCreated fills an adapter with five
 * rows, and tapping a row opens the matching screen. Row order in addMenuItems must match the case
 * numbers in onListItemClick, because the position alone selects the screen. Each target screen is
 * started from the hosting activity with a plain intent.
 */
package com.vivo.transfer.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vivo.PCTools.R;
import com.vivo.transfer.activity.AboutActivity;
import com.vivo.transfer.activity.CleanHistoryActivity;
import com.vivo.transfer.activity.FeedbackActivity;
import com.vivo.transfer.activity.IntroduceActivity;
import com.vivo.transfer.activity.StorageActivity;
import com.vivo.PCTools.MainActivity.AssistantMainActivity;
import com.vivo.PCTools.dialog.SimpleListDialog.OnSimpleListItemClickListener;

public class MenuListFragment extends ListFragment implements OnSimpleListItemClickListener {
	private Context context;

	/**
	 * Android recreates fragments through the public no-argument constructor, so this one must
	 * stay; a fragment made this way has no context stored.
	 */
	public MenuListFragment() {
	}

	public MenuListFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout's own root layout parameters are not applied
		// against the container.
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MenuListAdapter adapter = new MenuListAdapter(
				this, getActivity());
		addMenuItems(adapter);
		setListAdapter(adapter);		
	}

	private void addMenuItems(MenuListAdapter adapter) {
		// Rows 0 to 4 in order are storage, clear history, introduction, assistant and about, each
		// with its own icon and the same arrow.
		adapter.add(new MenuListItem(this, getString(R.string.sliding_menu_storage_path), 
						R.drawable.xxx_side_menu_storage, R.drawable.xxx_side_menu_arrow));

		adapter.add(new MenuListItem(this, getString(R.string.sliding_menu_clear_history), 
						R.drawable.xxx_side_menu_clean, R.drawable.xxx_side_menu_arrow));

		adapter.add(new MenuListItem(this, getString(R.string.sliding_menu_introduce), 
						R.drawable.xxx_side_menu_guide, R.drawable.xxx_side_menu_arrow));

		adapter.add(new MenuListItem(this, getString(R.string.sliding_menu_assistant), 
								R.drawable.xxx_side_menu_assistant, R.drawable.xxx_side_menu_arrow));

		adapter.add(new MenuListItem(this, getString(R.string.sliding_menu_about), 
						R.drawable.xxx_side_menu_about, R.drawable.xxx_side_menu_arrow));
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Example: tapping the fourth row gives position 3 and opens AssistantMainActivity;
		// positions outside 0 to 4 do nothing.
		switch (position) {
		case 0:
			changeStorage();
			break;
		case 1:
			cleanHistory();
			break;
		case 2:
			userGuide();
			break;		
		case 3:
			assistant();
			break;
		case 4:
			aboutUs();
			break;
		}
	}

	@Override
	public void onItemClick(int itemPosition) {
		switch (itemPosition) {
		case 0:
			break;
		}
	}

	public void changeStorage() {
		Intent mainIntent = new Intent(getActivity(), StorageActivity.class);
		startActivity(mainIntent);
	}
	
	public void cleanHistory() {
		Intent mainIntent = new Intent(getActivity(), CleanHistoryActivity.class);
		startActivity(mainIntent);
	}
	
	public void userGuide() {
		Intent mainIntent = new Intent(getActivity(), IntroduceActivity.class);
		startActivity(mainIntent);
	}
	
	public void assistant() {	                      
	    Intent mainIntent = new Intent(getActivity(), AssistantMainActivity.class);
	    startActivity(mainIntent);
	}

	public void aboutUs() {
		Intent mainIntent = new Intent(getActivity(), AboutActivity.class);
		startActivity(mainIntent);
	}
	
	public void feedback() {
		Intent mainIntent = new Intent(getActivity(), FeedbackActivity.class);
		startActivity(mainIntent);
	}
	
	public boolean isDomestic() {
		String language = getResources().getConfiguration().locale.getLanguage();
		// True only when the locale's language code is exactly zh, whatever the country.
		if (language != null && language.equals("zh")) {
			return true;
		}

		return false;
	}
}
