/*
 * A zoomable crop view that keeps a list of highlight rectangles drawn over the image and in step
 * with its matrix. Zoom, scroll and layout copy or shift the image matrix into each highlight.
 * Touches either pick one highlight, while the shared CropState says it is waiting to pick, or
 * move and resize the highlight touched. setCropImage must run before the first touch, since
 * onTouchEvent reads the state unconditionally. resetView loads a bitmap and installs a single
 * centered square highlight.
 */
package com.vivo.transfer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {

    /**
     * Raw list of HighlightView. add replaces its contents, so it holds at most one entry unless
     * filled directly.
     */
    public ArrayList highlightViews;
    /**
     * Highlight being dragged between a down and an up event; null when no drag is in progress.
     */
    HighlightView activeView;
    int activeHit;
    /**
     * Pointer position at the previous event, updated on every move so handleMotion gets per-event
     * deltas.
     */
    float touchDownX, touchDownY;
    private CropState cropState;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightViews = new ArrayList();
        activeView = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After layout, each highlight takes a fresh copy of the image matrix. A focused one is
        // zoomed to again, since the view size used by zoomToHighlight may have changed.
        super.onLayout(changed, left, top, right, bottom);
        Bitmap bitmap = displayedBitmap.getBitmap();
        if (bitmap != null) {
            for (HighlightView hv : (ArrayList<HighlightView>) highlightViews) {
                hv.mMatrix.set(getImageMatrix());
                hv.invalidate();
                if (hv.focused) {
                    zoomToHighlight(hv);
                }
            }
        }
    }

    @Override
    protected void zoomTo(float scale, float centerX, float centerY) {
        super.zoomTo(scale, centerX, centerY);
        // Highlights copy the whole matrix here, whereas scrollBy only shifts theirs by the same
        // offset as the image.
        for (HighlightView hv : (ArrayList<HighlightView>) highlightViews) {
            hv.mMatrix.set(getImageMatrix());
            hv.invalidate();
        }
    }

    @Override
    protected void scrollBy(float dx, float dy) {
        super.scrollBy(dx, dy);
        for (int i = 0, len = highlightViews.size(); i < len; i++) {
            HighlightView hv = (HighlightView) highlightViews.get(i);
            hv.mMatrix.postTranslate(dx, dy);
            hv.invalidate();
        }
    }

    private void updateFocusOnTouch(MotionEvent event) {

        // Focus is cleared on every highlight first, so afterwards at most one is focused: the
        // first whose hit code is not 1.
        int len = highlightViews.size();
        for (int i = 0; i < len; i++) {
            HighlightView hv = (HighlightView) highlightViews.get(i);
            hv.setFocus(false);
            hv.invalidate();
        }
        for (int i = 0; i < len; i++) {
            HighlightView hv = (HighlightView) highlightViews.get(i);
            int edge = hv.getHit(event.getX(), event.getY());
            if (edge == 1) {
                continue;
            } else {
                if (!hv.hasFocus()) {
                    hv.setFocus(true);
                    hv.invalidate();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While busy, events are not consumed and no highlight changes.
        if (cropState.busy) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (cropState.waitingToPick) {
                    updateFocusOnTouch(event);
                    break;
                } else {
                    int len = highlightViews.size();
                    // The first highlight with a hit code other than 1 becomes active. Code 32
                    // selects Move mode; any other value selects Grow.
                    for (int i = 0; i < len; i++) {
                        HighlightView hv = (HighlightView) highlightViews.get(i);
                        int edge = hv.getHit(event.getX(), event.getY());
                        if (edge != 1) {
                            activeHit = edge;
                            activeView = hv;
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            activeView.setMode(((edge == 32)) ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (cropState.waitingToPick) {
                    // The first focused highlight is picked and every other one is hidden. Pick
                    // mode then ends, and the method returns early, so the re-centering below is
                    // skipped for this event.
                    int len = highlightViews.size();
                    for (int i = 0; i < len; i++) {
                        HighlightView hv = (HighlightView) highlightViews.get(i);
                        if (hv.hasFocus()) {
                            cropState.pickedView = hv;
                            for (int j = 0; j < len; j++) {
                                if (j == i)
                                    continue;
                                (((HighlightView) highlightViews.get(j))).setHidden(true);
                            }
                            zoomToHighlight(hv);
                            cropState.waitingToPick = false;
                            return true;
                        }
                    }
                } else if (activeView != null) {
                    zoomToHighlight(activeView);
                    activeView.setMode(HighlightView.ModifyMode.None);
                }
                activeView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (cropState.waitingToPick) {
                    updateFocusOnTouch(event);
                } else if (activeView != null) {
                    // Passes the movement since the previous event, then resets the reference
                    // point so the next delta is incremental. keepInBounds then pans if the
                    // rectangle left the view.
                    activeView.handleMotion(activeHit, event.getX() - touchDownX, event.getY() - touchDownY);
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    keepInBounds(activeView);
                }
                break;
        }
        // Up and move events re-center the image on both axes after the handling above; down
        // events do not.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                center(true, true);
                break;
        }
        return true;
    }

    private void keepInBounds(HighlightView hv) {
        Rect rect = hv.drawRect;
        // Each side gives a nonzero shift only when the rectangle crosses that edge, and left wins
        // over right, top over bottom. Example: a left edge of 0 and rect.left of -20 give deltaX
        // 20, a pan of 20 to the right.
        int deltaX = Math.max(0, getLeft() - rect.left);
        int rightDeltaX = Math.min(0, getRight() - rect.right);
        int deltaY = Math.max(0, getTop() - rect.top);
        int bottomDeltaY = Math.min(0, getBottom() - rect.bottom);

        deltaX = deltaX != 0 ? deltaX : rightDeltaX;

        deltaY = deltaY != 0 ? deltaY : bottomDeltaY;
        if (deltaX != 0 || deltaY != 0) {
            panBy(deltaX, deltaY);
        }
    }

    private void zoomToHighlight(HighlightView hv) {
        Rect r1 = hv.drawRect;
        float w1 = r1.width();
        float h1 = r1.height();

        // The target scale makes the highlight fill 60% of the view along its tighter axis, never
        // below 1. Example: a 1000x800 view, a 200x100 rect and scale 1 give min(3, 4.8) = 3. The
        // change of 2 relative to 3 exceeds 10%, so it animates toward the crop center mapped into
        // view coordinates.
        float zoom = Math.min(getWidth() / w1 * 0.6f, getHeight() / h1 * 0.6f);
        zoom = Math.max(1, zoom * getScale());
        // Changes of 10% or less skip the animation, but bounds are still enforced afterwards.
        if (Math.abs(zoom - getScale()) / zoom > .1) {
            float[] coordinates = { hv.cropRect.centerX(), hv.cropRect.centerY() };
            getImageMatrix().mapPoints(coordinates);
            animateZoomTo(zoom, coordinates[0], coordinates[1], 300f);
        }
        keepInBounds(hv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < highlightViews.size(); i++) {
            (((HighlightView) highlightViews.get(i))).draw(canvas);
        }
    }

    public void add(HighlightView hv) {
        // Clearing first means a new highlight replaces any earlier one.
        highlightViews.clear();
        highlightViews.add(hv);
        invalidate();
    }

    public void setCropImage(CropState cropImageState) {
        this.cropState = cropImageState;
    }

    public void resetView(Bitmap bitmaps) {
        this.setImageBitmap(bitmaps);
        this.setImageBitmapResetBase(bitmaps, true);
        this.setImageMatrix(getImageViewMatrix());
        int mViewWidth = displayedBitmap.getWidth();
        int mViewHeight = displayedBitmap.getHeight();
        Rect imageRect = new Rect(0, 0, mViewWidth, mViewHeight);
        // Integer math, multiplying before dividing. Example: a 1000x600 bitmap gives cropWidth
        // 480, x 260 and y 60, a square centered in bitmap coordinates.
        int cropWidth = Math.min(mViewWidth, mViewHeight) *4/5;
        int x = (mViewWidth - cropWidth) / 2;
        int y = (mViewHeight - cropWidth) / 2;
        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropWidth);
        HighlightView hv = new HighlightView(this);
        hv.setup(getImageViewMatrix(), imageRect, cropRect, false, true);
        hv.setFocus(true);
        add(hv);
        zoomToHighlight(hv);
        // Mode is set to None after zooming, so the new highlight is in no drag mode until
        // ACTION_DOWN sets one.
        hv.setMode(HighlightView.ModifyMode.None);
        center(true, true);
        invalidate();
    }
}
