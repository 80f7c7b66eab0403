/*
 * Chat list adapter with two row layouts: getMsgType true puts the message on the left, false on
 * the right. getItemViewType and getViewTypeCount let the list hand back only rows of the matching
 * layout. Each row shows time, name, text and a photo loaded by BitmapUtils from the entity's URL.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.util.ChatMsgEntity;

import java.util.List;

/**
 * 聊天列表：对方的消息在左，自己的在右
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private Context context;
	public List<ChatMsgEntity> coll;
	private BitmapUtils bitUtils;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.context = context;
		this.coll = coll;
		bitUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the layout choice in getView, or a recycled row could carry the wrong
		// side's layout.
		return coll.get(position).getMsgType() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Fixed at two because getItemViewType only returns 0 or 1.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		if (convertView == null) {
			// Inflated only when no row is recycled; the view type keeps any recycled row on the
			// right side.
			convertView = View.inflate(context, entity.getMsgType() ? R.layout.chat_msg_left_item
					: R.layout.chat_msg_right_item, null);
		}
		TextView time = (TextView) convertView.findViewById(R.id.chat_msg_time);
		TextView name = (TextView) convertView.findViewById(R.id.chat_msg_name);
		TextView content = (TextView) convertView.findViewById(R.id.chat_msg_content);
		ImageView photo = (ImageView) convertView.findViewById(R.id.chat_msg_photo);
		time.setText(entity.getDate());
		name.setText(entity.getName());
		content.setText(entity.getMessage());
		bitUtils.display(photo, entity.getUrl());
		return convertView;
	}
}
