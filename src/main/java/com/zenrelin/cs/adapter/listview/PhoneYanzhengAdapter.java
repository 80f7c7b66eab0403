package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrelin.R;

import java.util.List;

/**
 * 密保问题下拉框
 */
public class PhoneYanzhengAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PhoneYanzhengAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.simple_text_list_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.simple_text_list_item_text);
		text.setText(list.get(position));
		return convertView;
	}
}
