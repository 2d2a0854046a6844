/*
 * Records where each touch gesture went down and where it last moved, then calls the onDown,
 * onMove and onUp hooks, which do nothing here and are for subclasses. Every event still goes on
 * to ListView, so the list keeps scrolling as usual. The view is its own scroll listener and keeps
 * the first visible row current. From mFirstVisibleItem and the two points, a subclass can tell
 * whether the list is at its top and how far the finger has travelled.
 */
package com.vivo.transfer.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that follows its own touches: where a gesture went down and where it is now, and the
 * first visible row, handed to the onDown / onMove / onUp hooks of a subclass.
 */
public class HandyListView extends ListView implements AbsListView.OnScrollListener {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Updated only by onScroll. It goes stale if a caller sets another scroll listener, because
     * that replaces this view as the listener.
     */
    protected int mFirstVisibleItem;
    protected Point mDownPoint = new Point();
    protected Point mMovePoint = new Point();

    public HandyListView(Context context) {
        super(context);
        init(context);
    }

    public HandyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HandyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setOnScrollListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The point is set before the hook runs, so onDown and onMove already see the
                // current position.
                mDownPoint.set((int) ev.getX(), (int) ev.getY());
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                mMovePoint.set((int) ev.getX(), (int) ev.getY());
                onMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture also ends in onUp, so a subclass always gets a chance to reset
            // its state.
            case MotionEvent.ACTION_CANCEL:
                onUp(ev);
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void onDown(MotionEvent ev) {
    }

    public void onMove(MotionEvent ev) {
    }

    public void onUp(MotionEvent ev) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
