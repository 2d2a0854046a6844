/*
 * Lists messages fetched from a network service, with a blinking update tip in the custom title.
 * onCreate starts the blink timer and launches UpdateTask with the version stored in the updateMsg
 * preferences (default 1). It then attaches the adapter to the still-empty msgList. UpdateTask
 * shows a progress dialog, fetches and parses JSON off the UI thread through NetUtil, and on
 * completion replaces the list or toasts when nothing came back. A long press opens a dialog that
 * sends the chosen message's content by SMS or copies it to the clipboard.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.Message.MessageAdapter;
import com.vivo.PCTools.Message.MessageInstance;
import com.vivo.PCTools.Message.NetUtil;
import com.vivo.PCTools.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageHelperActivity extends Activity {
	
	private List<MessageInstance> msgList = new ArrayList<MessageInstance>();
	private ListView lv_msg;
	private TextView tv ;
	private ProgressDialog pg;
	/**
	 * Blink state for spark: cycles 0→1→2→0, one step per timer tick, choosing the tip's next
	 * colour.
	 */
	private int clo = 0;
	private MessageAdapter adapter;
	/**
	 * Message chosen by the last long press; the dialog's click handler reads its content.
	 */
	private MessageInstance msg;
	private ImageView iv_logo;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_message_helper);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.message_title_tips);

		initView();
		checkDataUpdate();
		// The adapter is created after the task starts, which still works: onPostExecute is posted
		// to the main thread, so it cannot run before onCreate returns.
		adapter = new MessageAdapter(this,msgList);
		lv_msg.setAdapter(adapter);
		lv_msg.setOnItemLongClickListener(new MyItemClickListener());
		
	}
	
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	private void initView()
	{
		iv_logo = (ImageView)findViewById(R.id.message_logo_iv);
		lv_msg = (ListView)findViewById(R.id.listView_msg);
		tv = (TextView) findViewById(R.id.message_update_tip);
		spark(tv);
	}
	
	private void checkDataUpdate()	
	{
		int OldVersion = getSharedPreferences("updateMsg", 0).getInt("version", 1);
		// Only shows a toast when offline; the result is not used, so the update task is launched
		// either way.
		isNetWorkAvailible();
		new UpdateTask().execute(OldVersion);
		Log.i("MessageHelperActivity", "======last_msgList_size="+msgList.size());
	}
	
	public void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item order drives onClick: index 0 opens the SMS composer with the content, index 1
		// copies it to the clipboard.
		final String[] items = {getString(2131296375),getString(2131296376)};
		builder.setTitle(R.string.messaget_long_click_tip).setIconAttribute(0)
		.setItems(items,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface paramDialogInterface,int which) 
			{
				switch(which){
				case 0:
					// An smsto: URI with no number leaves recipient choice to the user; the text
					// goes in the sms_body extra.
					Uri smsToUri =Uri.parse("smsto:");
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					String contentSend = msg.content;
					sendIntent.putExtra("sms_body",contentSend);
					startActivity(sendIntent);
					break;
				case 1:
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					String contentCopy = msg.content ;
					cmb.setText(contentCopy);
					break;
				}
			}
		}).show();
	}

	public class MyItemClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			showDialog();
			// msg is set right after show(); the click handler reads it only when the user taps an
			// item, by which time it is assigned. Returning false leaves the event unconsumed.
			msg = msgList.get(position);
			Log.i("MessageHelperActivity", "onItemClick,msg="+msg.toString());
			return false;
		}
	}
	
	/**
	 * Ticks every 500 ms after a 1 ms delay, so one transparent/blue/centre cycle takes 1.5 s.
	 * TimerTask runs on the timer's thread, so the colour change is posted to the UI thread.
	 */
	public void spark(final TextView tv) {
		timer = new Timer();
		TimerTask taskcc = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (clo == 0) {
							clo = 1;
							tv.setTextColor(Color.TRANSPARENT);
						} else if (clo == 1) {
							clo = 2;
							tv.setTextColor(getResources().getColor(R.color.message_blue));
						} else {
							clo = 0;
							tv.setTextColor(getResources().getColor(R.color.message_center));
						}
					}
				});
			}
		};
		timer.schedule(taskcc, 1, 500);
	}
	
	private class UpdateTask extends AsyncTask<Integer, Integer, List<MessageInstance>>{

		@Override
		protected void onPreExecute() {
			Log.i("MessageHelperActivity", "=======onPreExecute========");
			pg = new ProgressDialog(MessageHelperActivity.this);
			pg.setMessage(getString(R.string.update_tip));
			pg.setIndeterminate(true);
			pg.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i("MessageHelperActivity", "=======onProgressUpdate========");
			super.onProgressUpdate(values);
		}

		@Override
		protected List<MessageInstance> doInBackground(Integer... params) {
			Log.i("MessageHelperActivity", "=======doInBackground========");
			NetUtil util = new NetUtil(MessageHelperActivity.this);
			// params[0] is the stored version passed from checkDataUpdate.
			String jsonString = util.getMsg(params[0]);
			List<MessageInstance> msgs = util.paserJson(jsonString);
			return msgs;
		}

		@Override
		protected void onPostExecute(List<MessageInstance> result) {
			Log.i("MessageHelperActivity", "=======onPostExecute========");
			// An empty result keeps the current list and only tells the user there is nothing new.
			if(result.size() == 0)
			{
				Toast.makeText(MessageHelperActivity.this, R.string.new_tip, Toast.LENGTH_LONG).show();
			}else
			{
				// Both the field and the adapter get the new list so that onItemLongClick indexes
				// the same data the list shows.
				msgList = result;
				adapter.setData(msgList);
				adapter.notifyDataSetChanged();
			}
			if(pg!=null & pg.isShowing())
			{
				pg.dismiss();
			}
			Log.i("MessageHelperActivity", "onPostExecute********resultsize="+result.size());
		}
	}
	
	
	
	/**
	 * True only when an active network is connected or connecting; otherwise it toasts a
	 * no-internet tip.
	 */
	private boolean isNetWorkAvailible() {
		boolean result = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (mConnectivityManager != null) {
			NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnectedOrConnecting()) {
				result = true;
			} else {
				Toast.makeText(this, R.string.no_internet_tip,Toast.LENGTH_LONG).show();
			}
		}
		return result;
	}

}
