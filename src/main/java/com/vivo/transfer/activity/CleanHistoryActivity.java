/*
 * Shows a two-row screen, one row to clear the transfer history and one to clear it together with
 * files, and passes row taps to CleanHistoryItemClickListener with this activity. Clearing goes
 * through the shared HistoryFragment instance when one exists, and file removal goes through
 * FileUtil.deleteTarget. onCreate builds the DBOperate helper before initViews fills the list.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.dialog.SimpleListDialog.OnSimpleListItemClickListener;
import com.vivo.transfer.fragments.HistoryFragment;
import com.vivo.transfer.db.DBOperate;
import com.vivo.transfer.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanHistoryActivity extends Activity implements OnSimpleListItemClickListener {
	private ListView listView;
	Context mContext;
	SimpleAdapter cleanAdapter;
	DBOperate historyHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// the request once the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏  
		setContentView(R.layout.activity_list);
		mContext = this;
		historyHelper = new DBOperate(mContext);
		initViews();
	}


	protected void initViews() {
		TextView titleTv = (TextView) this.findViewById(R.id.tv_title);
		titleTv.setText(R.string.sliding_menu_clear_history);
		final ImageButton leftImageButton = (ImageButton) findViewById(R.id.bt_back);
		leftImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button rightButton = (Button) findViewById(R.id.bt_operate);
		// The shared list layout carries an operate button, and GONE hides it so it also takes no
		// space in the header.
		rightButton.setVisibility(View.GONE);
		listView = (ListView) this.findViewById(R.id.listView);
		
		// SimpleAdapter binds each row map's "title" and "info" values to the clean_title and
		// clean_info views, pairing keys and ids by position.
		cleanAdapter = new SimpleAdapter(mContext, getData(), R.layout.activity_cleanhistory_item,new String[] { "title", "info" }, new int[] { R.id.clean_title, R.id.clean_info });
		listView.setAdapter(cleanAdapter);
		listView.setOnItemClickListener(new CleanHistoryItemClickListener(this));
	}
	public void onItemClick(int position){
	}
	/**
	 * Row order sets the click positions: the plain history clean is position 0 and the
	 * history-and-file clean is position 1.
	 */
	private List getData() {
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("title", mContext.getString(R.string.clean_history));
		map.put("info", "");
		list.add(map);
		
		map = new HashMap();
		map.put("title", mContext.getString(R.string.clean_history_and_file));
		map.put("info", "");
		list.add(map);
		
		return list;
	}

	/**
	 * An absent fragment instance or any exception is logged and not rethrown, so this never throws.
	 */
	final void clearHistory() {
        try {
            HistoryFragment historyFragment = HistoryFragment.getInstance();
            if(historyFragment != null)
                historyFragment.clearHistory(getApplicationContext());
            else
                Log.d("CleanHistoryActivity", "clearHistory: no HistoryFragment instance");
        } catch (Exception e) {
            Log.d("CleanHistoryActivity", "clearHistory " + e.getMessage());
        }
    }
    
    /* clears the history, then deletes the given target */
    final void clearHistoryAndFile(Context context, String dir) {
        try {
            // Unlike clearHistory, this uses the caller's context rather than the application
            // context, and it logs nothing when the fragment is absent.
            HistoryFragment historyFragment = HistoryFragment.getInstance();
            if(historyFragment != null)
                historyFragment.clearHistory(context);
        } catch (Exception e) {
            Log.d("CleanHistoryActivity", "clearHistoryAndFile " + e.getMessage());
        }
        // Deletion sits outside the try, so it still runs when no fragment exists or clearing
        // threw, and any exception it raises reaches the caller.
        deleteTargetFile(dir);
    }
    
    private void deleteTargetFile(String dir) {
        FileUtil.deleteTarget(dir);  // delete file
    }
}
