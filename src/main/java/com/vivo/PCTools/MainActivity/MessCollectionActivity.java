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
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.Message.MessageInstance;
import com.vivo.PCTools.Message.MessageReader;
import com.vivo.PCTools.R;
import com.vivo.transfer.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists collected messages. Choosing an action sends or copies the selected message.
 */
public class MessCollectionActivity extends Activity implements ItemClickListener {
    
	private ListView messageList;
	LinearLayout reloadLayout;
	private ImageButton backButton;
	MessageAdapter adapter;
	MessageInstance selectedMessage;
	ProgressDialog progressDialog;
	List messages = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assistant_sms);
		initView();
		// Local messages are read first. If none exist a full load runs, otherwise a background
		// update uses the stored version, which defaults to 1.
		messages = new MessageReader(this).getAllMsg(1);
		updateVersion = getSharedPreferences("updateMsg",MODE_PRIVATE).getInt("version", 1);
		if(messages.size() <= 0){
			loadMessages(updateVersion);
		}else {
			updateMessage(updateVersion);
		}
		
		adapter = new MessageAdapter(this, messages);
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(new MessageItemClickListener(this));
		reloadLayout.setOnClickListener(new ReloadClickListener(this));
		backButton.setOnClickListener(new BackClickListener2(this));
		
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
	public void updateMessage(int version) {
		UpdateMessageThread updateThread = new UpdateMessageThread(this,version);
		updateThread.start();
	}
	@Override
	public void onItemClick(int index) {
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
}
