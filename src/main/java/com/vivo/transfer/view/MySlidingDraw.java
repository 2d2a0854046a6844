/*
 * Extends the platform SlidingDrawer so that, once a handle id is set, a touch-down goes to the
 * drawer's own interception logic only when it lands inside that handle's on-screen rectangle. A
 * down anywhere else is not intercepted and goes to the child views. Touch points are converted to
 * screen coordinates so they can be compared with getRectOnScreen's result, and each touch
 * override logs its event before delegating.
 */
package com.vivo.transfer.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

public class MySlidingDraw extends SlidingDrawer {

	/**
	 * Zero turns the handle check off, so every touch-down reaches the drawer's interception
	 * logic.
	 */
	private int handleId = 0;

	private int[] touchableIds = null;

	public MySlidingDraw(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public int[] getTouchableIds() {
		return touchableIds;
	}

	public void setTouchableIds(int[] touchableIds) {
		this.touchableIds = touchableIds;
	}

	public int getHandleId() {
		return handleId;
	}

	public void setHandleId(int handleId) {
		this.handleId = handleId;
	}

	/**
	 * getHitRect gives v's bounds in its parent's coordinates, so adding the parent's screen
	 * position gives screen coordinates; e.g. a hit rect (10,0,110,40) in a parent at screen
	 * (0,200) becomes (10,200,110,240). Without a View parent, v's own screen position is used
	 * instead.
	 */
	public Rect getRectOnScreen(View v) {
		Rect hitRect = new Rect();
		int[] location = new int[2];
		View parent;
		if (v.getParent() instanceof View) {
			parent = (View) v.getParent();
		} else {
			parent = v;
		}
		parent.getLocationOnScreen(location);
		v.getHitRect(hitRect);
		hitRect.offset(location[0], location[1]);
		return hitRect;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		int[] location = new int[2];
		Log.i("MySlidingDraw", "<" + ev.toString() + ">onInterceptTouchEvent,action=" + ev.getAction());
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// The event's x and y are relative to this drawer, so adding its screen position puts them
		// in the same space as the handle rectangle; e.g. local (50,20) with the drawer at (0,300)
		// becomes (50,320).
		this.getLocationOnScreen(location);
		x += location[0];
		y += location[1];
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (handleId != 0) {
				View v = this.findViewById(handleId);
				Log.i("MySlidingDrawer on touch", String.format("%d,%d", x, y));
				Rect r = this.getRectOnScreen(v);
				Log.i("MySlidingDrawer handle screen rect", String.format("%d,%d %d,%d", r.left, r.top, r.right,
						r.bottom));
				// Returning false here skips the drawer's own interception for this down event.
				if (!r.contains(x, y)) {
					return result;
				} else {
					Log.i("MySlidingDrawer", "Hit handle");
				}
			}
		}
		result = super.onInterceptTouchEvent(ev);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("MySlidingDraw", "<" + event.toString() + ">onTouchEvent,action=" + event.getAction());
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.i("MySlidingDraw", "<" + ev.toString() + ">dispatchTouchEvent,action=" + ev.getAction());
		return super.dispatchTouchEvent(ev);
	}

}
