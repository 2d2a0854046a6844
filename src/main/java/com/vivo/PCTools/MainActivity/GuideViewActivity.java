/*
 * Shows swipeable guide pages with a row of dot indicators and a start button. onCreate builds the
 * pager and adapter, skipping the first page when Config.HARDWARE begins with "qcom". It then
 * sizes the indicator array to the page count and fills it through myhandler. The page listener
 * highlights the selected dot and shows the button only on the last page of a first launch; the
 * button opens IndicatorTabActivity and closes this activity.
 */
package com.vivo.PCTools.MainActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.vivo.PCTools.adapter.BasePageAdapter;
import com.vivo.PCTools.util.Config;

public class GuideViewActivity extends FragmentActivity{
	private ViewGroup main,group;
	private ImageView imageView;
	private ImageView[] imageViews;

	private ViewPager viewPager;

	private Button btn_start;
	private BasePageAdapter mBasePageAdapter = null;
	//first launch pctools
	private boolean b_first = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// viewParent  create viewpager view and group 
		main = (ViewGroup) getLayoutInflater().inflate(R.layout.tips, null);
		group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);
		btn_start = (Button)main.findViewById(R.id.btn_start);
		btn_start.setOnClickListener(btn_onclick);
		setContentView(main); // 使用main作为主视图
		mBasePageAdapter = new BasePageAdapter(GuideViewActivity.this, viewPager);
		if(!Config.HARDWARE.startsWith("qcom"))
		{
			mBasePageAdapter.addTab("1", GuideFirst.class, null);
		}
		mBasePageAdapter.addTab("2", GuideSecond.class, null);
		mBasePageAdapter.addTab("3", GuideThird.class, null);
		mBasePageAdapter.addTab("4", GuideFour.class, null);

		viewPager.setAdapter(mBasePageAdapter);
		// Sized only after all tabs are added, because its length defines the last page index: 3
		// or 4 entries depending on hardware.
		imageViews = new ImageView[mBasePageAdapter.getCount()]; // 创建image以显示每个引导页面
    	// dispatchMessage runs handleMessage at once on this thread instead of queuing it, so the
    	// dots exist before the page listener is attached.
    	myhandler.dispatchMessage(new Message());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			if(bundle.containsKey("where"))
			{
				b_first = false;
			}
		}
	}

	private Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			for (int i = 0; i < mBasePageAdapter.getCount(); i++) {
				imageView = new ImageView(GuideViewActivity.this);
				LayoutParams lp;
				// Devices above API 10 get 15-pixel dots with 10-pixel margins, older ones
				// 10-pixel dots with 8-pixel margins.
				if(Build.VERSION.SDK_INT>10)
				{
					lp = new LayoutParams(15,15);
					lp.setMargins(10, 0, 10, 10);
				}
				else
				{
					lp = new LayoutParams(10,10);
					lp.setMargins(8, 0, 8, 8);
				}
				imageView.setLayoutParams(lp);
				imageViews[i] = imageView;
				// Page 0 is shown first, so only its dot starts highlighted.
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.indicator_on);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.indicate_off);
				}
				group.addView(imageViews[i]);
			}
		}
	};
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// With four pages, selecting index 3 on a first launch shows the button; any other
			// page, or a launch with "where", hides it.
			if( arg0 == imageViews.length - 1 && b_first)
			{
				ShowBtn();
			}
			else
			{
				HideBtn();
			}
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.indicator_on);
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.indicate_off);
				}
			}

		}

	}
	public void FinishSelf()
	{
		finish();
	}
	
	public void ShowBtn(){
		btn_start.setVisibility(View.VISIBLE);
	}
	
	public void HideBtn(){
		btn_start.setVisibility(View.GONE);
	}
	private OnClickListener btn_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			startActivity(new Intent(getApplicationContext(), IndicatorTabActivity.class));
			// This activity is closed after starting the main tabs, so Back does not reopen the
			// guide.
			FinishSelf();
		}
	};
	

}
