/*
 * Feeds a ListView with MessageInstance rows, showing each one's content beside a 1-based number.
 * getView inflates the item layout only when no recycled row is given and caches its two TextViews
 * in a ViewHolder tag, so later calls just rebind text. The list passed in, or set later through
 * setData, is read directly on every call.
 */
package com.vivo.PCTools.MainActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.PCTools.Message.MessageInstance;
import com.vivo.PCTools.R;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<MessageInstance> messages;
	private LayoutInflater inflater;

	public MessageListAdapter(Context context,
			List<MessageInstance> messageList) {
		this.context = context;
		this.messages = messageList;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so an id follows the position, not the message,
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available; otherwise the tag set below
		// already holds that row's cached views.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.activity_assistant_sms_item, null);
			viewHolder = new ViewHolder();
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.tv_msg);
			viewHolder.numberText = (TextView) convertView
					.findViewById(R.id.tv_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String content = messages.get(position).content;
		// Position 0 shows "1." and position 4 shows "5."; the int sum is computed before the
		// string concatenation.
		viewHolder.numberText.setText(position + 1 + ".");
		viewHolder.contentText.setText(content);
		return convertView;
	}

	/**
	 * Only swaps the list reference; the list view redraws with the new data after
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<MessageInstance> messages) {
		this.messages = messages;
	}

	public class ViewHolder {
		public TextView contentText;
		public TextView numberText;
	}
}
