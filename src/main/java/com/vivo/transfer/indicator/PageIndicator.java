/*
 * Declares what an indicator bound to a ViewPager offers: binding with an optional start page, a
 * refresh after the pages change, moving to a page and a separate page-change listener; as an
 * OnPageChangeListener itself, it can take the pager's page events.
 */
package com.vivo.transfer.indicator;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener
{

	public abstract void setViewPager(ViewPager view);

	public abstract void setViewPager(ViewPager view, int initialPosition);

	public abstract void notifyDataSetChanged();

	public abstract void setCurrentItem(int item);

	public abstract void setOnPageChangeListener(OnPageChangeListener listener);

}
