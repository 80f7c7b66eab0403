/*
 * Shows points records as rows with a type, a title, a creation date in yyyy-MM-dd form and a
 * signed amount. The tag given at construction sets the sign for every row: 0 gives a plus, and
 * any other value gives a minus in red.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.zenrelin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserJifenViewpagerListAdapter extends BaseAdapter {
	public List<AbstractCommonData> list;
	/**
	 * Holds the built row for each position; nothing here clears it, so a position keeps its first
	 * content even if the list changes later.
	 */
	private HashMap<Integer, View> map=new HashMap<Integer, View>();
	private Context context;
	public int tag=0;
	public SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
	public UserJifenViewpagerListAdapter(Context context,List<AbstractCommonData> list,int tag)
	{
		this.context=context;
		this.list=list==null?new ArrayList<AbstractCommonData>():list;
		this.tag=tag;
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

	/**
	 * Ignores convertView and returns the cached view, so each position keeps its own row object
	 * for the adapter's whole life.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// each row view is built once and cached by position
		if(map.get(position)==null)
		{
			View view=View.inflate(context, R.layout.user_jifen_viewpage_list_item, null);
			AbstractCommonData acd=list.get(position);
			TextView type=(TextView)view.findViewById(R.id.user_jifen_type);
			TextView title=(TextView)view.findViewById(R.id.user_jifen_title);
			TextView time=(TextView)view.findViewById(R.id.user_jifen_time);
			TextView change=(TextView)view.findViewById(R.id.user_jifen_change);
			type.setText(acd.getStringValue("type"));
			title.setText(acd.getStringValue("title"));
			time.setText(sf.format(acd.getDateValue("createtime")));
			if(tag==0)
			{
				change.setTextColor(0xff95d9ee);
				change.setText("+"+acd.getStringValue("number"));
			}else
			{
				change.setTextColor(0xffff0000);
				change.setText("-"+acd.getStringValue("number"));
			}
			
			map.put(position, view);
		}
		
		return map.get(position);
	}

}
