/*
 * Shows message templates read from a local database and refreshes them from the server. onCreate
 * reads the stored rows, then starts a load behind a progress dialog when there are none, or a
 * background thread otherwise. That thread fetches, rereads the database and posts the rows back
 * to the UI thread. Both paths end in showMessages. A tap stores selectedMessage and opens a
 * choice dialog whose answer reaches onItemClick(int). The list, adapter, selected message and
 * progress dialog are activity fields that the static helper classes reach through their activity
 * reference.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.Message.MessageDao;
import com.vivo.PCTools.Message.MessageFetcher;
import com.vivo.PCTools.Message.MessageInstance;
import com.vivo.PCTools.R;
import com.vivo.PCTools.dialog.SimpleListDialog;
import com.vivo.PCTools.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists collected messages. Choosing an action sends or copies the selected message.
 */
public class MessCollectionActivity extends Activity implements SimpleListDialog.OnSimpleListItemClickListener {
    
	private ListView messageList;
	LinearLayout reloadLayout;
	private ImageButton backButton;
	MessageListAdapter adapter;
	MessageInstance selectedMessage;
	ProgressDialog progressDialog;
	/**
	 * Raw list of MessageInstance objects. The item listener casts by position, so it must stay
	 * the same list the adapter shows, which showMessages keeps by replacing both together.
	 */
	List messages = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assistant_sms);
		initView();
		// Local messages are read first. If none exist a full load runs, otherwise a background
		// update uses the stored version, which defaults to 1.
		messages = new MessageDao(this).getAllMsg(1);
		// Assigns the field declared further down, defaulting to 1 when the "updateMsg"
		// preferences hold no "version".
		updateVersion = getSharedPreferences("updateMsg",MODE_PRIVATE).getInt("version", 1);
		if(messages.size() <= 0){
			loadMessages(updateVersion);
		}else {
			updateMessage(updateVersion);
		}
		
		// The adapter is assigned after the load starts. Results arrive only through UI-thread
		// callbacks, which cannot run until onCreate returns, so showMessages finds it set.
		adapter = new MessageListAdapter(this, messages);
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(new MessageItemClickListener(this));
		reloadLayout.setOnClickListener(new ReloadClickListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
		
	}
	
	@Override
	protected void onDestroy() {
		// Only a dialog still showing is dismissed, since the task may already have closed it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.vivo_module_sms);
		messageList = (ListView) findViewById(R.id.lv_msg);
		reloadLayout = (LinearLayout) findViewById(R.id.ll_reflash);
		backButton = (ImageButton) findViewById(R.id.bt_back);
	}

	final void loadMessages(int version) {
		// The result is not used. It only shows the offline toast, and the load starts anyway.
		isNetworkAvailable();
		new LoadMessagesTask(this).execute(version);
		Log.i("MessageHelperActivity","======last_msgList_size="+messages.size());
	}
	
	/**
	 * Returns false without a toast when there is no ConnectivityManager. It shows a toast and
	 * returns false when there is no active network or it is neither connected nor connecting.
	 */
	final boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(this.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
				String disable = getResources().getString(R.string.toast_network_disable);
				Toast.makeText(this, disable, Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	int updateVersion = 0;
	/**
	 * Each call starts a new thread. Nothing stops an earlier one still running.
	 */
	public void updateMessage(int version) {
		UpdateMessageThread updateThread = new UpdateMessageThread(this,version);
		updateThread.start();
	}
	@Override
	public void onItemClick(int index) {
		// Index 0 opens the SMS composer with no recipient and the message text as the body. Index
		// 1 copies the text to the clipboard with a null label. Both read selectedMessage, set by
		// the item listener.
		switch (index) {
		case 0:
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", selectedMessage.content);
			startActivity(intent);
			break;
		case 1:
			 ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			 mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, selectedMessage.content));
			 Toast.makeText(this, R.string.toast_copy_success, Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}
	/** Shows the fetched templates; an empty result keeps the list and says nothing is new. */
	final void showMessages(List<MessageInstance> result) {
		if (result.size() == 0) {
			Toast.makeText(this, R.string.new_tip, Toast.LENGTH_LONG).show();
		} else {
			// Both the field and the adapter take the new list, so tap positions keep indexing the
			// rows on screen.
			messages = result;
			adapter.setData(result);
			adapter.notifyDataSetChanged();
		}
	}

	/** Fetches the templates from the server (which also stores them) behind a progress dialog. */
	static class LoadMessagesTask extends AsyncTask<Integer, Integer, List<MessageInstance>> {
		private final MessCollectionActivity activity;

		LoadMessagesTask(MessCollectionActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Kept on the activity so onPostExecute and onDestroy can both dismiss it.
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage(activity.getString(R.string.update_tip));
			activity.progressDialog.setIndeterminate(true);
			activity.progressDialog.show();
		}

		@Override
		protected List<MessageInstance> doInBackground(Integer... params) {
			MessageFetcher fetcher = new MessageFetcher(activity);
			// params[0] is the version passed to execute.
			return fetcher.paserJson(fetcher.getMsg(params[0]));
		}

		@Override
		protected void onPostExecute(List<MessageInstance> result) {
			activity.showMessages(result);
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
		}
	}

	/** Asks the server for newer templates in the background, then shows what the database holds. */
	static class UpdateMessageThread extends Thread {
		private final MessCollectionActivity activity;
		private final int version;

		UpdateMessageThread(MessCollectionActivity activity, int version) {
			this.activity = activity;
			this.version = version;
		}

		@Override
		public void run() {
			MessageFetcher fetcher = new MessageFetcher(activity);
			// The parsed list is discarded. The fresh read below uses the same argument 1 as
			// onCreate.
			fetcher.paserJson(fetcher.getMsg(version));
			final List<MessageInstance> stored = new MessageDao(activity).getAllMsg(1);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showMessages(stored);
				}
			});
		}
	}

	/** Remembers the tapped template and offers: send by SMS, copy. */
	static class MessageItemClickListener implements AdapterView.OnItemClickListener {
		private final MessCollectionActivity activity;

		MessageItemClickListener(MessCollectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.selectedMessage = (MessageInstance) activity.messages.get(position);
			String[] items = { activity.getString(R.string.msg_send_by_sms),
					activity.getString(R.string.msg_copy) };
			DialogUtils.showItemDialog(activity, items, R.string.msg_item_title);
		}
	}

	static class ReloadClickListener implements View.OnClickListener {
		private final MessCollectionActivity activity;

		ReloadClickListener(MessCollectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The version is read again on every tap, defaulting to 1.
			activity.loadMessages(activity.getSharedPreferences("updateMsg", MODE_PRIVATE).getInt("version", 1));
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final MessCollectionActivity activity;

		BackClickListener(MessCollectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
