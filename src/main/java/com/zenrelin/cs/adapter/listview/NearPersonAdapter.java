/*
 * Shows person records as rows of near_person_list_item with a distance text, a name, a sex icon
 * and a photo. getView reuses recycled rows and fills every view from the keys juli, username,
 * usersex and photo. The isSearch flag is fixed at construction and hides the distance text in
 * every row while keeping its space.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class NearPersonAdapter extends BaseAdapter{
	private Context context;
	public List<AbstractCommonData> list;
	/**
	 * Only the three-argument constructor sets this. The two-argument one leaves it false, so
	 * distance stays visible.
	 */
	private boolean isSearch = false;
	public NearPersonAdapter(Context context,List<AbstractCommonData> list){
		this.context=context;
		this.list=list==null?new ArrayList<AbstractCommonData>():list;
	}
	public NearPersonAdapter(Context context,List<AbstractCommonData> list, boolean isSearch){
		this.context=context;
		// A null list becomes an empty one, so getCount returns 0.
		this.list=list==null?new ArrayList<AbstractCommonData>():list;
		this.isSearch = isSearch;
	}
	public void setEmpty(){
		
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
		
		if(convertView==null){
			convertView=View.inflate(context, R.layout.near_person_list_item, null);
		}
		
		TextView tv=(TextView) convertView.findViewById(R.id.near_person_distance);
		ImageView sex =(ImageView) convertView.findViewById(R.id.near_person_list_item_sex);
		TextView name=(TextView) convertView.findViewById(R.id.near_person_list_item_name);
		RelativeLayout photo=(RelativeLayout) convertView.findViewById(R.id.near_person_list_item_photo);
		// The record is fetched after the views are looked up. Every field below is rewritten, so
		// a recycled row shows no stale data.
		AbstractCommonData acd=list.get(position);
		tv.setText(acd.getStringValue("juli"));
		name.setText(acd.getStringValue("username"));
		// A missing usersex or the value 19 picks the male icon, and any other value picks female.
		// The null test comes first, so || stops before the second comparison would unbox null.
		if(list.get(position).getIntValue("usersex") == null ||list.get(position).getIntValue("usersex")== 19 ){
			sex.setBackgroundResource(R.drawable.male);
		}else{
			sex.setBackgroundResource(R.drawable.female);
		}
		BitmapUtils bitUtils=new BitmapUtils(context);
		// The photo URL is UserDetailUtil.sysUrl followed by the record's photo path.
		bitUtils.display(photo, UserDetailUtil.sysUrl+acd.getStringValue("photo"));
		// Both branches set visibility, so the row's state comes from the flag alone and not from
		// the layout default.
		if(isSearch){
			tv.setVisibility(View.INVISIBLE);
		}
		else{
			tv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
