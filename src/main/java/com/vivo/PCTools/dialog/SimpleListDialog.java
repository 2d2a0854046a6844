/*
 * Shows a list inside a BaseDialog whose rows come from a caller's BaseAdapter; tapping a row
 * hands its position to the registered OnSimpleListItemClickListener and then closes the dialog.
 */
package com.vivo.PCTools.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.vivo.PCTools.R;

/**
 * 一个简单的列表类对话框
 * @ClassName: SimpleListDialog 
 */
public class SimpleListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

	/*** 显示列表的ListView */
	private ListView listView;
	/*** 适配器对象 */
	private BaseAdapter adapter;
	/*** 列表监听器 */
	private OnSimpleListItemClickListener listener;

	public SimpleListDialog(Context context) {
		super(context);
		// Setting the layout first is required, because the ListView lookup below searches the
		// dialog's content.
		setDialogContentView(R.layout.include_dialog_simplelist);
		
		
		listView = (ListView) findViewById(R.id.dialog_simplelist_list);

		listView.setOnItemClickListener(this);
	}

	/** 
	 * 通知View适配器进行刷新数据操作
	 */
	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 设置适配器对象 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// Passing null clears the field but leaves the ListView on its earlier adapter, so
		// notifyDataSetChanged then has no effect.
		if (this.adapter != null) {
			listView.setAdapter(this.adapter);
		}
	}

	/** 设置对话框列表点击监听器 */
	public void setOnSimpleListItemClickListener(OnSimpleListItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a listener a tap does nothing and the dialog stays open; with one, the callback
		// runs before dismiss.
		if (listener != null) {
			listener.onItemClick(position);
			this.dismiss();
		}
	}

	/**
	 * 对话框列表点击监听器<br>
	 * 调用者只要实现该接口,并通过SimpleListDialog.setOnSimpleListItemClickListener(OnSimpleListItemClickListener  listener)<br>
	 * 到对话框中,就可以操作列表点击事件时的数据
	 * @ClassName: OnSimpleListItemClickListener 
	 */
	public interface OnSimpleListItemClickListener {
		/**
		 * 当列表Item被点击时调用该方法
		 * 
		 * @param position    列表Item位置
		 */
		public void onItemClick(int position);
	}

}
