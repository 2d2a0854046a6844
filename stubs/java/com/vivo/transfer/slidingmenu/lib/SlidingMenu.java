// Replacement for the outside SlidingMenu library (not served by any registry), with only the
// members this app calls. A side menu behind the screen's content, opened by a swipe or by
// showMenu(); built on the support library's DrawerLayout.
package com.vivo.transfer.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends DrawerLayout {
    /** A swipe opens the menu only from the screen's edge. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A swipe anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Only showMenu() opens the menu. */
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    private View content;
    private View menu;
    private int behindOffset;
    private float behindScrollScale = 1.0f;
    private float percentOpen;
    private CanvasTransformer transformer;
    private OnOpenedListener openedListener;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                moveTo(slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                moveTo(1.0f);
                if (openedListener != null) {
                    openedListener.onOpened();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                moveTo(0.0f);
            }
        });
    }

    /** The screen's own content. */
    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The menu, shown from the left. */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void showMenu() {
        openDrawer(GravityCompat.START);
    }

    public boolean isMenuShowing() {
        return menu != null && isDrawerOpen(menu);
    }

    public void setShadowWidthRes(int resId) {
        setDrawerElevation(getResources().getDimension(resId));
    }

    public void setShadowDrawable(int resId) {
        setDrawerShadow(resId, GravityCompat.START);
    }

    /** How much of the content stays in sight beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How dark the content turns while the menu is open, 0 to 1. */
    public void setFadeDegree(float degree) {
        setScrimColor(Color.argb((int) (255 * degree), 0, 0, 0));
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
        setDrawerLockMode(mode == TOUCHMODE_NONE ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    /** How far the menu moves along with the content: 0 keeps it still, 1 slides it fully. */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setBehindCanvasTransformer(CanvasTransformer canvasTransformer) {
        transformer = canvasTransformer;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    /** The content slides aside as the menu opens; the menu follows it by the scroll scale. */
    private void moveTo(float offset) {
        percentOpen = offset;
        if (content != null && menu != null) {
            content.setTranslationX(menu.getWidth() * offset);
            menu.setTranslationX(menu.getWidth() * (1 - offset) * (1 - behindScrollScale));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (menu != null) {
            menu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // Full-screen mode: a swipe to the right that starts anywhere on the closed menu opens it.
        if (touchModeAbove == TOUCHMODE_FULLSCREEN && menu != null && !isDrawerOpen(menu)) {
            if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            } else if (ev.getActionMasked() == android.view.MotionEvent.ACTION_MOVE
                    && ev.getX() - downX > getWidth() / 4) {
                openDrawer(menu);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == menu && transformer != null) {
            int saved = canvas.save();
            transformer.transformCanvas(canvas, percentOpen);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(saved);
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
