/*
 * Lists system messages with title and creation time. Every call reads the static
 * UserDetailUtil.sysNewsList directly, so the adapter holds no copy of its own. After that list
 * changes, notifyDataSetChanged must be called.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.zenrelin.R;
import com.zenrelin.cs.util.UserDetailUtil;

/**
 * 系统消息列表
 */
public class SystemNewsAdapter extends BaseAdapter {
	private Context context;

	public SystemNewsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Count and rows come from the same shared list, so they always agree as long as it isn't
		// changed during layout.
		return UserDetailUtil.sysNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return UserDetailUtil.sysNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.system_news_list_item, null);
		}
		AbstractCommonData acd = UserDetailUtil.sysNewsList.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.system_news_item_title);
		TextView time = (TextView) convertView.findViewById(R.id.system_news_item_time);
		title.setText(acd.getStringValue("title"));
		// The stored value is shown as given; a Date value would be formatted with DATE_FORMAT.
		time.setText(acd.getStringValue("createtime"));
		return convertView;
	}
}
