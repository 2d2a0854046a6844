/*
 * Lets touch paging be switched off with setEnableTouchScroll. When it is off, the pager
 * intercepts every touch so its pages receive none, and its onTouchEvent reports the events
 * unhandled, so a swipe neither pages nor reaches the children.
 */
package com.vivo.transfer.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewPager extends ViewPager {

    private boolean enableTouchScroll = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean bRet = true;
        if (enableTouchScroll) {
            // An IllegalArgumentException from the pager's interception is treated as not
            // intercepting instead of propagating out of touch dispatch.
            try {
                bRet = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                bRet = false;
            }
        }
        return bRet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        if (enableTouchScroll) {
            bRet = super.onTouchEvent(ev);
        }
        return bRet;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Sets the adapter, then jumps straight to position without the smooth-scroll animation.
     */
    public void setAdapter(PagerAdapter adapter, int position) {
        super.setAdapter(adapter);
        setCurrentItem(position, false);
    }

    public void setEnableTouchScroll(boolean scroll) {
        enableTouchScroll = scroll;
    }
}
