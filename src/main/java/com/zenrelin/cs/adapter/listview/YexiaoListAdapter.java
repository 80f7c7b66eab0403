/*
 * Binds shops to rows that show a picture, name, monthly orders, minimum order price, delivery
 * fee, distance, delivery minutes and a star image chosen from the "star" rating.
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

public class YexiaoListAdapter extends BaseAdapter{
	private Context context=null;
	public List<AbstractCommonData> dataList;
	
	/**
	 * A null list becomes an empty one.
	 */
	public YexiaoListAdapter(Context context,List<AbstractCommonData> dataList)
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView=View.inflate(context, R.layout.yexiao_list_view_item, null);
		}
		
		TextView title=(TextView)convertView.findViewById(R.id.yexiao_list_view_item_title);
		TextView num=(TextView)convertView.findViewById(R.id.yexiao_list_view_item_num);
		TextView start=(TextView)convertView.findViewById(R.id.yexiao_list_view_item_start);
		TextView send=(TextView)convertView.findViewById(R.id.yexiao_list_view_item_send);
		TextView distance=(TextView)convertView.findViewById(R.id.yexiao_list_view_item_distance);
		TextView time=(TextView)convertView.findViewById(R.id.yexiao_list_view_item_time);
		ImageView starImg=(ImageView)convertView.findViewById(R.id.yexiao_list_view_item_starimg);
		RelativeLayout shopImg=(RelativeLayout)convertView.findViewById(R.id.yexiao_list_view_item_img);
		// A new BitmapUtils is made on each bind, and it loads the shop image from sysUrl followed
		// by the item's "picture" path.
		BitmapUtils bitUtils=new BitmapUtils(context);
		bitUtils.display(shopImg,UserDetailUtil.sysUrl+dataList.get(position).getStringValue("picture"));
		
		title.setText(dataList.get(position).getStringValue("title"));
		// Values are shown as stored strings, with currency or unit text added around them.
		num.setText("月售"+dataList.get(position).getStringValue("soldnumber")+"单");
		start.setText("￥"+dataList.get(position).getStringValue("sendprice"));
		send.setText("￥"+dataList.get(position).getStringValue("postprice"));
		distance.setText(dataList.get(position).getStringValue("juli"));
		time.setText(dataList.get(position).getStringValue("sendtime")+"分钟送达");
		// Starts at one star; if reading the rating throws, for example when a missing value is
		// unboxed into this int, the default stays.
		int starNum=1;
		try{
			starNum=dataList.get(position).getIntValue("star");
		}catch(Exception e)
		{
			// keep the default of one star when the rating is missing
		}
		
		// Ratings 1 to 5 pick the matching drawable; any other value sets no background, so a
		// recycled row keeps the star image from the item it showed before.
		switch (starNum) {
		case 1:
			starImg.setBackgroundResource(R.drawable.star1);
			break;
case 2:
	starImg.setBackgroundResource(R.drawable.star2);
	break;
case 3:
	starImg.setBackgroundResource(R.drawable.star3);
	break;
case 4:
	starImg.setBackgroundResource(R.drawable.star4);
	break;
case 5:
	starImg.setBackgroundResource(R.drawable.star5);
	break;

		default:
			break;
		}
		
		return convertView;
	}
	
	
}
