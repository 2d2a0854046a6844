/*
 * An abstract BaseActivity variant: its constructor stores a canvas transformer, and onCreate
 * applies it to the sliding menu's behind view.
 */
package com.vivo.PCTools.slidingmenu;

import android.os.Bundle;

import com.vivo.PCTools.slidingmenu.lib.SlidingMenu;

public abstract class CustomAnimation extends BaseActivity {

	private SlidingMenu.CanvasTransformer mTransformer;

	/**
	 * @param t
	 *            菜单背后视图的动画变换
	 */
	public CustomAnimation(SlidingMenu.CanvasTransformer t) {
		mTransformer = t;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity's menu settings are applied first, and the scroll scale and transformer set
		// below are added on top of them.
		super.onCreate(savedInstanceState);
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindScrollScale(0.0f);
		sm.setBehindCanvasTransformer(mTransformer);
	}
}
