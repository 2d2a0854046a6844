/*
 * Runs a swipeable introduction of three fragment pages, held by BasePageAdapter in a ViewPager,
 * with one ImageView slot per page for the page indicators. IndicatorHandler runs once at startup,
 * and IntroducePageChangeListener receives page changes. Both are given this activity, which
 * exposes ShowBtn, HideBtn and FinishSelf for the bottom button. Pressing that button finishes the
 * activity.
 */
package com.vivo.transfer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.vivo.PCTools.R;
import com.vivo.transfer.adapter.BasePageAdapter;
import com.vivo.transfer.fragments.IntroduceFragment1;
import com.vivo.transfer.fragments.IntroduceFragment2;
import com.vivo.transfer.fragments.IntroduceFragment4;

public class IntroduceActivity  extends FragmentActivity{
	ImageView[] pageIndicators;
	ImageView pageIndicator;
	ViewGroup group;
	private ViewPager guidePager;
	BasePageAdapter pageAdapter;
	boolean firstRun = true;
	private ViewGroup rootView;
	private Button bottomButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏  
		// /set up layout
		rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.main_introduce, null);
		group = (ViewGroup) rootView.findViewById(R.id.viewGroup);
		bottomButton = (Button) rootView.findViewById(R.id.button1);
		bottomButton.setOnClickListener(buttonClickListener);
		guidePager = (ViewPager) rootView.findViewById(R.id.guidePages);

		setContentView(rootView);

		pageAdapter = new BasePageAdapter(this, guidePager);
		pageAdapter.addTab("1", IntroduceFragment1.class, null);
		pageAdapter.addTab("2", IntroduceFragment2.class, null);
		pageAdapter.addTab("4", IntroduceFragment4.class, null);	
		guidePager.setAdapter(pageAdapter);

		// The array is sized after all three addTab calls, so its length follows the adapter's
		// count once every tab is in.
		pageIndicators = new ImageView[pageAdapter.getCount()];
		Message msg = new Message();
		// dispatchMessage handles the empty message at once on this thread instead of queueing it,
		// so the handler runs before the page listener is set.
		messageHandler.dispatchMessage(msg);

		guidePager.setOnPageChangeListener(new IntroducePageChangeListener(IntroduceActivity.this));
		final Bundle bundle = this.getIntent().getExtras();
		// Only the presence of the "where" key matters here; its value is never read.
		if(bundle != null && bundle.containsKey("where")) {
			firstRun = false;
		}

	}
	/**
	 * Field initializers run when the activity is constructed, so this handler exists before
	 * onCreate dispatches to it.
	 */
	private Handler messageHandler = new IndicatorHandler(this);
	public void FinishSelf(){    
		finish();
	}
	public void ShowBtn(){    
		bottomButton.setVisibility(View.VISIBLE);
	}
	public void HideBtn(){    
		bottomButton.setVisibility(View.GONE);
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			FinishSelf();
		}

	};

}
