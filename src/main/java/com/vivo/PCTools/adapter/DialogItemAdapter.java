/*
 * Renders each string of the list as one dialog row, reusing the recycled row when the list view
 * passes one and otherwise inflating the dialog item layout. Storage, counting and lookup come
 * from StringListAdapter.
 */
package com.vivo.PCTools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.PCTools.R;
import com.vivo.PCTools.view.HandyTextView;

import java.util.List;

public class DialogItemAdapter extends StringListAdapter {

	public DialogItemAdapter(Context context, List<String> items) {
		super(context, items);
	}

	public DialogItemAdapter(Context context, String... items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Inflated with no parent, so layout parameters on the XML root are not applied to the
			// row.
			convertView = inflater.inflate(R.layout.listitem_dialog, null);
		}
		HandyTextView dialogItemText = (HandyTextView)convertView.findViewById(R.id.listitem_dialog_text);
		String textString =  (String) getItem(position);
		dialogItemText.setText(textString);
		return convertView;
	}

}
