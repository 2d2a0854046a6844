/*
 * Sets up an activity whose behind view is the menu_frame layout, holding a MenuListFragment. It
 * then applies shadow, offset, fade and margin-touch settings to the sliding menu.
 */
package com.vivo.PCTools.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;

import com.vivo.PCTools.R;
import com.vivo.PCTools.slidingmenu.lib.SlidingMenu;
import com.vivo.PCTools.slidingmenu.lib.ui.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {

	protected ListFragment mFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores it itself; in that case mFrag stays null.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new MenuListFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} 

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}
	
	
}
