/*
 * Holds a list of strings for a list view. Both constructors store the context and a layout
 * inflater, count and item lookup read the stored list, and each row id is its position.
 */
package com.vivo.PCTools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringListAdapter extends BaseAdapter {
	protected Context context;
	protected List<String> items = new ArrayList<String>();
	protected LayoutInflater inflater;
	
	
	
	public StringListAdapter(Context context,List<String> items) {
		super();
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		// A null or empty list keeps the default empty ArrayList, so getCount returns 0. A
		// non-empty list is kept by reference, so later changes to it show here.
		if (items != null && items.size()>0) {
			this.items=items;
		}
	}
	
	
	public StringListAdapter(Context context,String ... items) {
		super();
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		if (items != null && items.length>0) {
			// Arrays.asList gives a fixed-size view of the array, so adding or removing items
			// afterwards throws.
			this.items=Arrays.asList(items);
		}
	}
	
	
	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
