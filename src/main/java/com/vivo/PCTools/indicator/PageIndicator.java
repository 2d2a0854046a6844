/*
 * Contract for an indicator that is itself a ViewPager page-change listener and is bound to one
 * pager.
 */
package com.vivo.PCTools.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {



	/**
	 * Takes a separate page-change listener in addition to the indicator itself.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);



	/**

	 * 绑定ViewPager，这里的关键是前一半的ViewPager的改变及滑动应该对小圆点起作用，所以这里先绑定一个Viewpager,

	 * 有点类似观察者模式

	 * */

	void setViewPager(ViewPager view);

}
