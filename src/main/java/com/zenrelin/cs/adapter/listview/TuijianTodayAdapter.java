/*
 * Binds today's recommended items to rows that show a picture, title, recommendation reason, sold
 * count, current price and old price with a strike-through.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class TuijianTodayAdapter extends BaseAdapter {
	public List<AbstractCommonData> dataList;
	private Context context;
	/**
	 * A null list becomes an empty one, so the count is zero instead of a failure.
	 */
	public TuijianTodayAdapter(Context context,List<AbstractCommonData> dataList)
	{	
		this.context=context;
		if(dataList==null)
		{
			this.dataList=new ArrayList<AbstractCommonData>();
		}else
		{
			this.dataList=dataList;
		}
		
	}
	@Override
	public int getCount() {
		
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			
			convertView=View.inflate(context, R.layout.tuijian_today_list_item, null);
		}
		
		TextView title=(TextView)convertView.findViewById(R.id.tuijian_today_list_item_title);
		TextView detail=(TextView)convertView.findViewById(R.id.tuijian_today_list_item_detail);
		TextView num=(TextView)convertView.findViewById(R.id.tuijian_today_list_item_num);
		TextView price=(TextView)convertView.findViewById(R.id.tuijian_today_list_item_price);
		TextView oldPrice=(TextView)convertView.findViewById(R.id.tuijian_yuan_price);
		RelativeLayout foodImg=(RelativeLayout)convertView.findViewById(R.id.tuijian_today_list_item_img);
		// A new BitmapUtils is made on each bind, and it loads the row image from
		// UserDetailUtil.sysUrl followed by the item's "picture" value.
		BitmapUtils bitUtils=new BitmapUtils(context);
		final AbstractCommonData acd=dataList.get(position);
		bitUtils.display(foodImg, UserDetailUtil.sysUrl+acd.getStringValue("picture"));
		
		title.setText(acd.getStringValue("title"));
		detail.setText(acd.getStringValue("reason"));
		num.setText("已售"+acd.getStringValue("soldnumber"));
		price.setText(acd.getStringValue("price")+"元");
		oldPrice.setText(acd.getStringValue("oldprice")+"元");
		// setFlags replaces all of the paint's flags with the strike-through flag alone rather
		// than adding it to them.
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Prints to standard output each time a row is bound.
		System.out.println("listview");
		return convertView;
	}

}
