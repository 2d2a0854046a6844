/*
 * Fills the shared list layout with profile rows from getData, sets the header title and hides the
 * header's operate button. Each row is a map whose title, img and info entries SimpleAdapter binds
 * to that row's views.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.dialog.SimpleListDialog.OnSimpleListItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile screen with two list rows: head portrait and name. Taps go to ProfileItemClickListener.
 */
public class ProfileActivity extends Activity implements OnSimpleListItemClickListener {
	private ListView listView;
	Context mContext;
	SimpleAdapter profileAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏  
		setContentView(R.layout.activity_list);
		mContext = this;
		initViews();
	}


	protected void initViews() {
		TextView titleTv = (TextView) this.findViewById(R.id.tv_title);
		titleTv.setText(R.string.title_profile);
		final ImageButton leftImageButton = (ImageButton) findViewById(R.id.bt_back);
		leftImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button rightButton = (Button) findViewById(R.id.bt_operate);
		rightButton.setVisibility(View.GONE);
		listView = (ListView) this.findViewById(R.id.listView);
		
		// Keys pair with view ids by position: title goes to tv_title, img to iv_head and info to
		// tv_nickname. These ids are looked up inside each inflated row, so tv_title here is the
		// row label, not the header title set above.
		profileAdapter = new SimpleAdapter(mContext, getData(), R.layout.activity_profile_item,new String[] { "title","img" , "info" }, new int[] { R.id.tv_title,R.id.iv_head, R.id.tv_nickname });

		listView.setAdapter(profileAdapter);
		
		listView.setOnItemClickListener(new ProfileItemClickListener(this));
	}
    public void onItemClick(int position){
    	
    }
	private List getData() {

		List list = new ArrayList();
		Map map = new HashMap();
		map = new HashMap();
		map.put("title", mContext.getString(R.string.profile_head));
		// SimpleAdapter treats an Integer value as a drawable resource id for the ImageView.
		map.put("img", R.drawable.xxx_connecthead_portrait1);
		map.put("info", "");
		list.add(map);
		map = new HashMap();
		map.put("title", mContext.getString(R.string.profile_name));
		map.put("img", null);
		// This text is fixed in code and appears in the nickname view of the name row.
		map.put("info", "vivo Xplay3s");
		list.add(map);
		
		return list;
	}
}
