/*
 * Builds the slide-out menu as a list. The view is inflated from slide_menu, six SampleItem rows
 * are added to a MenuListAdapter once the activity exists, and each tap is dispatched by its row
 * position. The order of the adds in SetAdapter fixes the positions that onListItemClick switches
 * on, so the two must be changed together.
 */
package com.vivo.PCTools.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.FtpRemote.FtpControlActivity;
import com.vivo.PCTools.MainActivity.FeedbackActivity;
import com.vivo.PCTools.MainActivity.GuideViewActivity;
import com.vivo.PCTools.MainActivity.MessageHelperActivity;
import com.vivo.PCTools.update.UpdateManager;

public class MenuListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout params of slide_menu's root element are
		// not applied.
		View view = inflater.inflate(R.layout.slide_menu, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter takes the hosting activity as its context and is filled before it is
		// attached to the list.
		MenuListAdapter adapter = new MenuListAdapter(getActivity());
		SetAdapter(adapter);
		setListAdapter(adapter);
	}

	private void SetAdapter(MenuListAdapter m) {
		m.add(new SampleItem(getString(R.string.menu_item_title_apmanage),
				R.drawable.menu_ap_manage, R.drawable.menu_gotoicon));
		m.add(new SampleItem(getString(R.string.menu_item_title_guide),
				R.drawable.menu_guide, R.drawable.menu_gotoicon));
		m.add(new SampleItem(getString(R.string.menu_item_title_feedback),
				R.drawable.menu_feedback, R.drawable.menu_gotoicon));
		m.add(new SampleItem(getString(R.string.menu_item_title_update),
				R.drawable.menu_update, R.drawable.menu_gotoicon));
		m.add(new SampleItem(getString(R.string.menu_item_title_developer),
				R.drawable.menu_system, R.drawable.menu_gotoicon));
		m.add(new SampleItem(getString(R.string.menu_item_title_sms),
				R.drawable.menu_home, R.drawable.menu_gotoicon));
	}

	/**
	 * The adapter passes no row layout to super, so getView below must build every row itself from
	 * menu_item.
	 */
	public class MenuListAdapter extends ArrayAdapter<SampleItem> {

		public MenuListAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A recycled row is reused when one is given, and menu_item is inflated only
			// otherwise; all three child views are reset on every call, so reused rows show no
			// stale data.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.menu_item, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView
					.findViewById(R.id.item_title);
			title.setText(getItem(position).tag_title);
			ImageView icon_indicator = (ImageView) convertView
					.findViewById(R.id.icon_indicator);
			icon_indicator.setImageResource(getItem(position).iconIndicator);
			return convertView;
		}

	}

	private class SampleItem {
		public String tag_title;// 标题的名称
		public int iconRes; // 图标的资源
		public int iconIndicator;// 指示图标的资源

		public SampleItem(String tag_title, int iconRes, int iconIndicator) {
			this.tag_title = tag_title;
			this.iconRes = iconRes;
			this.iconIndicator = iconIndicator;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the add order in SetAdapter: 0 AP manage, 1 guide, 2 feedback, 3
		// update, 4 developer settings, 5 sms. Any other position does nothing.
		switch (position) {
		// 软件更新
		case 3:
			new UpdateManager().checkAppUpdate(getActivity(), true);
			break;

		// 引导页面
		case 1:
			Intent mIntent = new Intent(getActivity(), GuideViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("where", "sliding_menu"); // 为启动activity传入参数

			mIntent.putExtras(bundle);
			startActivity(mIntent);

			break;
		// 开发者选项
		case 4:
			// This intent is built from an action string rather than a class, so the system
			// resolves it; startActivity throws if no activity handles that action.
			Intent mDeveloperIntent = new Intent(
					"com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
			startActivity(mDeveloperIntent);
			break;
		// AP管理
		case 0:
			startActivity(new Intent(getActivity(), FtpControlActivity.class));
			break;
		// sms
		case 5:
			startActivity(new Intent(getActivity(), MessageHelperActivity.class));
			break;
		 //问题反馈界面
		case 2:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		}
		
	}
}
