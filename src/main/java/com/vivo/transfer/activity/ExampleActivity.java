/*
 * Fills an ActionSlideExpandableListView with twenty plain text rows and sends taps on each row's
 * buttonA and buttonB views to ExampleActionClickListener.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.vivo.PCTools.R;
import com.vivo.transfer.expandableList.ActionSlideExpandableListView;

public class ExampleActivity extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_expandable_list);

		ActionSlideExpandableListView list = (ActionSlideExpandableListView) findViewById(R.id.list);
		list.setAdapter(buildDummyData());

		list.setItemActionListener(new ExampleActionClickListener(this), R.id.buttonA , R.id.buttonB);
		
	}

	public ListAdapter buildDummyData()
	{
		final int size = 20;
		String[] values = new String[size];
		// Row labels run from "Item 0" to "Item 19", and ArrayAdapter puts each one in the text
		// view of expandable_list_item.
		for (int i = 0; i < size; i++)
		{
			values[i] = "Item " + i;
		}

		ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.expandable_list_item, R.id.text, values);
		return adapter;
	}

}
