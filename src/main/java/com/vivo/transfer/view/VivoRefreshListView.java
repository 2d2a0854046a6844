/*
 * Adds a pull-to-refresh header above the first row of the list. Touch callbacks drive a state
 * machine: with the list at its top, dragging down reveals the header by a third of the finger
 * travel (STATE_CTR). Passing the header height arms it (STATE_PRE), and releasing there enters
 * STATE_REFRESHING and calls the refresh listener. The header stays open until onRefreshComplete
 * returns the state to STATE_DONE, and refresh handling is off until setOnRefreshListener is
 * called.
 */
package com.vivo.transfer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.vivo.PCTools.R;
import com.vivo.transfer.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VivoRefreshListView extends HandyListView {

	// 松开刷新
	private static final int STATE_PRE = 0;

	// 下拉刷新
	private static final int STATE_CTR = 1;

	/**
	 * Move and release handling leave this state alone, so only onRefreshComplete ends it.
	 */
	private static final int STATE_REFRESHING = 2;

	private static final int STATE_DONE = 3;

	private static final int STATE_ABOUT = 4;

	private View headerView;

	private ImageView cancelView;

	private ImageView arrowImage;

	private ImageView loadingImage;

	private HandyTextView titleView;

	private HandyTextView timeView;

	/**
	 * Measured header height, used both as the hidden offset and as the pull threshold.
	 */
	private int headerHeight;

	private int startY;

	/**
	 * Set when a gesture reaches the list's first row and cleared on release; startY is only
	 * meaningful while it is true.
	 */
	private boolean pulling;

	private Animation loadingAnimation;

	private RotateAnimation pullAnimation;

	private RotateAnimation releaseAnimation;

	private int mState;

	/**
	 * Set on entering STATE_PRE so that dropping back to STATE_CTR plays the arrow's return
	 * animation once; cleared on release.
	 */
	private boolean armed;

	private boolean refreshEnabled;

	boolean cancelEnabled;

	private ActionListener refreshListener;

	CancelListener cancelListener;

	public VivoRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VivoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VivoRefreshListView(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化头部视图和动画
	 */
	private void init() {
		headerView = mInflater.inflate(R.layout.include_pull_to_refreshing_header, null);
		titleView = (HandyTextView) headerView.findViewById(R.id.refreshing_header_htv_title);
		timeView = (HandyTextView) headerView.findViewById(R.id.refreshing_header_htv_time);

		arrowImage = (ImageView) headerView.findViewById(R.id.refreshing_header_iv_arrow);
		loadingImage = (ImageView) headerView.findViewById(R.id.refreshing_header_iv_loading);
		cancelView = (ImageView) headerView.findViewById(R.id.refreshing_header_iv_cancel);
		cancelView.setOnClickListener(new CancelClickListener(this));

		// The header must be measured before its height can be read; the negative top padding then
		// hides it, e.g. a 60 px header gets top padding -60.
		measureHeader(headerView);
		addHeaderView(headerView);
		headerHeight = headerView.getMeasuredHeight();

		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		titleView.setText("下拉刷新");

		SimpleDateFormat df = new SimpleDateFormat(TimeUtil.DATE_PATTERN);
		String time = df.format(new Date());
		timeView.setText("最后刷新: " + time);

		// 箭头上移动画
		pullAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		pullAnimation.setInterpolator(new LinearInterpolator());
		pullAnimation.setDuration(250);
		pullAnimation.setFillAfter(true);

		// 箭头下移
		releaseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		releaseAnimation.setInterpolator(new LinearInterpolator());
		releaseAnimation.setDuration(200);
		releaseAnimation.setFillAfter(true);

		loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading);

		mState = STATE_DONE;
		refreshEnabled = false;
	}

	@Override
	public void onDown(MotionEvent ev) {

		if (refreshEnabled) {
			// A pull can only start when the first row is visible; startY anchors the pull
			// distance for the rest of the gesture.
			if (mFirstVisibleItem == 0) {
				if (pulling == false) {
					pulling = true;
					startY = mDownPoint.y;
				}
			}
		}
	}

	@Override
	public void onMove(MotionEvent ev) {
		if (refreshEnabled) {
			// If the list reaches its top during the move, the pull starts here instead, measured
			// from the current point.
			if (pulling == false && mFirstVisibleItem == 0) {
				pulling = true;
				startY = mMovePoint.y;
			}

			if (mState == STATE_REFRESHING) {
				return;
			}

			// The ifs below run in sequence, so one move can change state and then set the padding
			// for the new state, e.g. STATE_DONE becomes STATE_CTR and is padded in the same call.
			if (pulling == true && mState != STATE_ABOUT) {
				if (mState == STATE_PRE) {
					// Keeping the selection on row 0 stops the list from scrolling while the
					// header is dragged.
					this.setSelection(0);
					if ((mMovePoint.y - startY) / 3 < headerHeight && mMovePoint.y - startY > 0) {
						mState = STATE_CTR;
						updateHeaderState();
					} else if (mMovePoint.y - startY <= 0) {
						mState = STATE_DONE;
						updateHeaderState();
					}
				}
				if (mState == STATE_CTR) {
					this.setSelection(0);
					if ((mMovePoint.y - startY) / 3 >= headerHeight) {
						mState = STATE_PRE;
						armed = true;
						updateHeaderState();
					} else if (mMovePoint.y - startY <= 0) {
						mState = STATE_DONE;
						updateHeaderState();
					}
				}
				if (mState == STATE_DONE) {
					if (mMovePoint.y - startY > 0) {
						mState = STATE_CTR;
						updateHeaderState();
					}
				}
				if (mState == STATE_CTR) {
					// With a 60 px header, a 90 px drag gives -60 + 30 = -30; at 180 px or more
					// the state has already switched to STATE_PRE.
					headerView.setPadding(0, -1 * headerHeight + (mMovePoint.y - startY) / 3, 0, 0);
				}
				if (mState == STATE_PRE) {
					// The same formula lets the header be pulled past its height; a 240 px drag on
					// a 60 px header leaves 20 px of space above it.
					headerView.setPadding(0, (mMovePoint.y - startY) / 3 - headerHeight, 0, 0);
				}
			}
		}
	}

	@Override
	public void onUp(MotionEvent ev) {
		// A release below the threshold collapses the header; a release past it starts the
		// refresh.
		if (mState != STATE_REFRESHING && mState != STATE_ABOUT) {
			if (mState == STATE_CTR) {
				mState = STATE_DONE;
				updateHeaderState();
			}
			if (mState == STATE_PRE) {
				mState = STATE_REFRESHING;
				updateHeaderState();
				onRefresh();
			}
		}
		// Reset on every release, even during a refresh, so the next gesture must begin a new
		// pull.
		pulling = false;
		armed = false;
	}

	/**
	 * The header is inflated without a parent, so it may have no layout params, and default
	 * fill-width, wrap-height ones are used. Height is measured exactly only for a positive fixed
	 * height; otherwise it is unspecified, so the header reports its natural height.
	 */
	private void measureHeader(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		int lpHeight = p.height;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void updateHeaderState() {
		switch (mState) {
		case STATE_DONE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			loadingImage.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			loadingImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.ic_common_droparrow);
			titleView.setText("下拉刷新");
			timeView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			break;

		case STATE_CTR:
			arrowImage.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			loadingImage.clearAnimation();
			arrowImage.clearAnimation();
			// Only when coming back from STATE_PRE does the arrow rotate back to pointing down.
			if (armed == true) {
				armed = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(releaseAnimation);
				titleView.setText("下拉刷新");
			} else {
				titleView.setText("下拉刷新");
			}
			break;

		case STATE_PRE:
			arrowImage.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			loadingImage.clearAnimation();
			arrowImage.clearAnimation();
			arrowImage.startAnimation(pullAnimation);
			titleView.setText("松开刷新");
			break;

		case STATE_REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			loadingImage.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);
			loadingImage.clearAnimation();
			loadingImage.startAnimation(loadingAnimation);
			arrowImage.clearAnimation();
			titleView.setText("正在刷新...");
			timeView.setVisibility(View.VISIBLE);
			// The cancel button appears only after setOnCancelListener has been called.
			if (cancelEnabled) {
				cancelView.setVisibility(View.VISIBLE);
			} else {
				cancelView.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Must be called when the refresh work ends, because nothing else leaves STATE_REFRESHING; it
	 * also puts the current time into the time label.
	 */
	public void onRefreshComplete() {
		mState = STATE_DONE;
		SimpleDateFormat df = new SimpleDateFormat(TimeUtil.DATE_PATTERN);
		String time = df.format(new Date());
		timeView.setText("最后刷新: " + time);
		updateHeaderState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Opens the header and calls the listener without a gesture; does nothing until
	 * setOnRefreshListener has been called.
	 */
	public void onManualRefresh() {
		if (refreshEnabled) {
			mState = STATE_REFRESHING;
			updateHeaderState();
			onRefresh();
		}
	}

	/**
	 * Setting a listener is what enables pulling, even when it is null; in that case a refresh
	 * reaches no callback.
	 */
	public void setOnRefreshListener(ActionListener listener) {
		refreshListener = listener;
		refreshEnabled = true;
	}

	public void setOnCancelListener(CancelListener listener) {
		cancelListener = listener;
		cancelEnabled = true;
	}

}
