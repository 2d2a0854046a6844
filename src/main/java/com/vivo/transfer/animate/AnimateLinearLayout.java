/*
 * Animates its children into and out of view in a staggered sequence. setData runs from
 * onFinishInflate, or again after the children change. It records the children and builds one show
 * set and one hide set per child, each using the current moveDistance. startShowAnim and
 * startHideAnim pin the layout to a fixed height and start those sets. When the last set in each
 * direction ends, the layout goes back to wrap-content height, or it hides itself and notifies the
 * listener.
 */
package com.vivo.transfer.animate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 增加动画效果的linearlayout
 */
public class AnimateLinearLayout extends LinearLayout implements Animation.AnimationListener{

	/**
	 * The three lists are parallel and indexed by child position; setData fills them to childCount
	 * entries each.
	 */
	private ArrayList childViews = null;
	private ArrayList showAnimations = null;
	private ArrayList hideAnimations = null;
	private LayoutInterpolator interpolator = null;
	private AccelerateDecelerateInterpolator hideInterpolator = null;
	private AnimateHideListener listener = null;
	
	private boolean isHiding = false;
	
	private float density = 0f;
	private int moveDistance = 0;
	private int childCount = 0;
	
	public AnimateLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		childViews = new ArrayList();
		showAnimations = new ArrayList();
		hideAnimations = new ArrayList();
		
		interpolator = new LayoutInterpolator(this);
		hideInterpolator = new AccelerateDecelerateInterpolator();
		
		density = getResources().getDisplayMetrics().density;
		// Default slide distance is 70dp converted to pixels, for example 140 px at density 2.
		moveDistance = (int) (70*density);
	}

	/**
	 * Only sets built by a later setData call use the new value, because each TranslateAnimation
	 * takes moveDistance when it is created.
	 */
	public void setMoveDistace(int distance) {
		moveDistance = distance;
	}
	
	@Override
	protected void onFinishInflate(){
		
		super.onFinishInflate();
		
		setData(false);
	}
	
	public void setListener(AnimateHideListener listener) {
		this.listener = listener;
	}
	
	private AnimationSet createShowAnimation(int startOffset) {
		AnimationSet set = new AnimationSet(false);
		
		// Moves from moveDistance pixels below the resting position up to it over 400 ms, while
		// the alpha fades in during the first 200 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, moveDistance, 
				Animation.ABSOLUTE, 0);
		
		translateAnimation.setDuration(400);
		translateAnimation.setInterpolator(interpolator);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		
		alphaAnimation.setDuration(200);
		
		set.addAnimation(translateAnimation);
		set.addAnimation(alphaAnimation);
		
		// Each child starts 50 ms after the one before it; with three children the offsets are 0,
		// 50 and 100 ms, so the last child's set ends last.
		set.setStartOffset(50*startOffset);
		
		return set;
	}
	
	private AnimationSet createHideAnimation(int startOffset) {
		
		// Passing true makes hideInterpolator, set below, apply to both the translate and the
		// alpha animation.
		AnimationSet set = new AnimationSet(true);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, moveDistance);
		
		translateAnimation.setDuration(400);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		
		alphaAnimation.setDuration(200);
		
		set.addAnimation(translateAnimation);
		set.addAnimation(alphaAnimation);
		
		// Offsets run in reverse, so the last child leaves first: with three children, child 0
		// waits 100 ms, child 1 waits 50 ms and child 2 none, which makes child 0's set the last
		// to end.
		set.setStartOffset(50*(childCount-startOffset-1));
		
		set.setInterpolator(hideInterpolator);
		
		// Keeps each child faded and shifted down after its set ends, instead of snapping back
		// before the layout is set to GONE.
		set.setFillAfter(true);
		
		return set;
	}
	
	public void setData(boolean update) {
		
		// On the call from onFinishInflate the lists are still empty; passing true rebuilds them
		// from the current children instead of appending to the old entries.
		if(update) {
			
			childViews.clear();
			showAnimations.clear();
			hideAnimations.clear();
		}
		
		childCount = getChildCount();
		
		// Only hideAnimations[0] and the last showAnimations entry get this layout as their
		// listener, because those are the sets that finish last in each direction.
		for(int i=0; i<childCount; i++) {
			childViews.add(getChildAt(i));
			showAnimations.add(createShowAnimation(i));
			hideAnimations.add(createHideAnimation(i));
		}
	
		((AnimationSet)hideAnimations.get(0)).setAnimationListener(this);
		
		((AnimationSet)showAnimations.get(childCount-1)).setAnimationListener(this);
	}
	
	private void setLayoutParam(int height) {
		
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
	}
	
	public void startShowAnim() {
		
		isHiding = false;
		
		setVisibility(View.VISIBLE);
		// Pins the height to 140dp in pixels while the children move, for example 280 px at
		// density 2; onAnimationEnd sets it back to wrap content after a show.
		setLayoutParam((int) (70*2*density));
		
		for(int i=0; i<childCount; i++) {		
			((View)childViews.get(i)).startAnimation((Animation) showAnimations.get(i));		
		}
	}
	
	public void startHideAnim() {
		
		// Calls made while a hide is running are ignored; the flag stays set until startShowAnim
		// clears it.
		if(!isHiding) {
			
			isHiding = true;
			setLayoutParam((int) (70*2*density));
			
			for(int i=0; i<childCount; i++) {
				((View)childViews.get(i)).startAnimation((Animation) hideAnimations.get(i));
			}
		}
	}

	
	@Override
	public void onAnimationEnd(Animation animation) {
		
		// Only two sets report here, so any set other than the last show set is child 0's hide set
		// and takes the hide path.
		if(animation.equals(showAnimations.get(childCount-1))) {
			setLayoutParam(LayoutParams.WRAP_CONTENT);
		} 
		else {
			
			if (null != listener) {
				listener.onHideAnimEnd();
			}
			
			setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
