/*
 * Lists favorited items with a picture, title, description, price and struck-through old price,
 * plus a selection radio on each row for edit mode. Selection state lives in radioMap by position,
 * so it survives row recycling. Edit mode and the select-all control belong to
 * UserShoucangActivity, and the context must be that activity because every edit-related call
 * casts it.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.usercenter.UserShoucangActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserShoucangListAdapter extends BaseAdapter{
	public List<AbstractCommonData> list;
	private Context context;
	/**
	 * Holds a selected flag for each position; a position gets false on its first bind, so the
	 * click handler always finds a value.
	 */
	public HashMap<Integer, Boolean> radioMap=new HashMap<Integer, Boolean>();
	public UserShoucangListAdapter(Context context,List<AbstractCommonData> list)
	{
		if(list==null)
		{
			this.list=new ArrayList<AbstractCommonData>();
		}else
		{
			this.list=list;
		}
		this.context=context;
		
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
	 * Returning false makes the list ask isEnabled for each row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	/**
	 * While the activity's isEdit is true every row is disabled, and otherwise every row is
	 * enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		System.out.println(position);
		return !((UserShoucangActivity)context).isEdit;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null)
		{
			convertView=View.inflate(context, R.layout.user_shoucang_list_item, null);
			
		}
		TextView title=(TextView)convertView.findViewById(R.id.user_shoucang_list_item_title);
		TextView detail=(TextView)convertView.findViewById(R.id.user_shoucang_list_item_detail);
		TextView price=(TextView)convertView.findViewById(R.id.user_shoucang_list_item_price);
		TextView oldPrice=(TextView)convertView.findViewById(R.id.user_shoucang_list_item_yuan_price);
		RelativeLayout img=(RelativeLayout)convertView.findViewById(R.id.user_shoucang_list_item_img);
		final ImageView radio=(ImageView)convertView.findViewById(R.id.user_shoucang_list_item_radio);
		
		AbstractCommonData acd=list.get(position);
		
		title.setText(acd.getStringValue("title"));
		detail.setText(acd.getStringValue("info"));
		price.setText(acd.getStringValue("price"));
		oldPrice.setText(acd.getStringValue("oldprice"));
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		BitmapUtils bitUtils=new BitmapUtils(context);
		bitUtils.display(img,UserDetailUtil.sysUrl+acd.getStringValue("picture"));
		// A tap toggles this position's flag and its image. Deselecting also shows the activity's
		// select-all image as unselected and clears isRadio, since not all rows are selected any
		// more.
		radio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!radioMap.get(position))
				{
					radioMap.put(position, true);
					radio.setBackgroundResource(R.drawable.radio);
				}else{
					radioMap.put(position, false);
					radio.setBackgroundResource(R.drawable.unradio);
					((UserShoucangActivity)context).selectAllRadio.setBackgroundResource(R.drawable.unradio);
					((UserShoucangActivity)context).isRadio=false;
				}
				
			}
		});
		((UserShoucangActivity)context).imgList.add(radio);
		// Radio visibility follows the activity's edit flag at bind time, so switching edit mode
		// reaches a row only when that row is bound again.
		if(((UserShoucangActivity)context).isEdit)
		{
			radio.setVisibility(View.VISIBLE);
		}else
		{
			radio.setVisibility(View.GONE);
		}
		// The first bind records this position as unselected; later binds keep its selection and
		// show it on the (possibly reused) row.
		if(radioMap.get(position)==null)
		{
			radioMap.put(position, false);
		}
		radio.setBackgroundResource(radioMap.get(position)?R.drawable.radio:R.drawable.unradio);
		return convertView;
	}

}
