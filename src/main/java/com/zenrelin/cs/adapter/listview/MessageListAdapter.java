/*
 * Binds a list of AbstractCommonData message records to rows of message_list_item, one row per
 * entry. Each getView call takes the recycled row if one is passed in and reads the keys num,
 * photo, name, time and msg from the entry into it. The photo is loaded by xUtils BitmapUtils from
 * UserDetailUtil.sysUrl plus the stored path. The list is public and read on every call, so
 * callers can change it and then notify the adapter.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.util.UserDetailUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter{

	/**
	 * Backs every count and lookup. The one-argument constructor leaves it null, so it must be
	 * assigned before the adapter is attached to a list view.
	 */
	public List<AbstractCommonData> list;
	private Context context;
	/**
	 * Formats the "time" value as 24-hour hour and minute, e.g. 14:05, and drops the date part.
	 */
	private SimpleDateFormat sf=new SimpleDateFormat("HH:mm");
	public MessageListAdapter(Context context){
		this.context=context;
	}
	public MessageListAdapter(Context context,List<AbstractCommonData> list){
		this.context=context;
		// A null list is swapped for an empty one, so getCount returns 0 instead of failing.
		this.list=list==null?new ArrayList<AbstractCommonData>():list;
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
		// Ids are plain positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled one is given. Every view below is therefore
		// set on each call, which overwrites values left from the row's earlier use.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.message_list_item, null);
		}
		AbstractCommonData acd=list.get(position);
		TextView msgNum=(TextView) convertView.findViewById(R.id.message_list_num);
		TextView name=(TextView) convertView.findViewById(R.id.message_list_name);
		TextView time=(TextView) convertView.findViewById(R.id.message_list_time);
		TextView msg=(TextView) convertView.findViewById(R.id.message_list_msg);
		RelativeLayout photo=(RelativeLayout) convertView.findViewById(R.id.message_list_photo);
		BitmapUtils bitUtils=new BitmapUtils(context);
		// A count of zero hides the badge with INVISIBLE, which keeps its layout space so the
		// other views don't move.
		if(acd.getIntValue("num")==0){
			msgNum.setVisibility(View.INVISIBLE);
		}else{
			msgNum.setVisibility(View.VISIBLE);
			msgNum.setText(""+acd.getIntValue("num"));
		}
		bitUtils.display(photo, UserDetailUtil.sysUrl+acd.getStringValue("photo"));
		name.setText(acd.getStringValue("name"));
		// The "time" value is read as epoch milliseconds.
		time.setText(sf.format(new Date(acd.getLongValue("time"))));
		msg.setText(acd.getStringValue("msg"));
		return convertView;
	}

}
