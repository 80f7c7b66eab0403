/*
 * Lists time strings as rows of songda_time_list_item. The row whose text equals the given time
 * gets a visible image and colored text, and the others get black text and a hidden image. The
 * constructor casts the context to QuerenDingdanActivity, which also serves as the inflation
 * context.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelin.R;
import com.zenrelin.cs.QuerenDingdanActivity;
import com.zenrelin.cs.dialog.SongdaTimeDialog;

import java.util.ArrayList;
import java.util.List;

public class SongdaTimeListAdapter extends BaseAdapter {

	private QuerenDingdanActivity qActivity = null;
	private SongdaTimeDialog sDialog = null;
	private List<String> list = new ArrayList<String>();
	private String time = null;
	public SongdaTimeListAdapter(Context context, SongdaTimeDialog dialog, List<String> list, String time) {
		// Throws ClassCastException if the context is not a QuerenDingdanActivity.
		qActivity = (QuerenDingdanActivity) context;
		sDialog = dialog;
		this.list = list;
		this.time = time;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string, so callers read the text from their own list by
		// index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(qActivity, R.layout.songda_time_list_item, null);
		}
		final TextView tv = (TextView) convertView.findViewById(R.id.songda_time_list_item_text);
		final ImageView iv = (ImageView) convertView.findViewById(R.id.songda_time_list_item_img);
		tv.setText(list.get(position));
		// When time is null, no row matches and every row is left unmarked.
		if(list.get(position).equals(time)) {
			iv.setVisibility(View.VISIBLE);
			// Both branches set the image and the color, because a recycled row may come from the
			// marked state.
			tv.setTextColor(0xff64cde4);
		} else {
			iv.setVisibility(View.INVISIBLE);
			tv.setTextColor(0xff000000);
		}
		return convertView;
	}
	
}
