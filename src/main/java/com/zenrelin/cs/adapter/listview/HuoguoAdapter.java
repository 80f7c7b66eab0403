/*
 * Binds product records to list rows. Each row shows a title, a monthly sales count, a price with
 * a ￥ prefix, and a picture fetched from UserDetailUtil.sysUrl joined with the record's picture
 * path. A null list is replaced by an empty one, so the adapter can be built before any data
 * arrives.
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

import java.util.ArrayList;
import java.util.List;

public class HuoguoAdapter extends BaseAdapter{
	public List<AbstractCommonData> list;
	public Context context;
	public HuoguoAdapter(Context context,List<AbstractCommonData> list){
		this.context = context;
		this.list = list==null?new ArrayList<AbstractCommonData>():list;
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; all four views are rewritten below, so none keeps an earlier
		// record's values.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.huoguo_list_item, null);
		}
		TextView title = (TextView)convertView.findViewById(R.id.huoguo_list_item_title);
		TextView xiaoliang = (TextView)convertView.findViewById(R.id.huoguo_list_item_xiaoliang);
		RelativeLayout img = (RelativeLayout)convertView.findViewById(R.id.huoguo_list_item_img);
		TextView price = (TextView)convertView.findViewById(R.id.huoguo_list_item_price);
		AbstractCommonData acd = list.get(position);
		title.setText(acd.getStringValue("title"));
		// soldnumber is read through getIntValue and joined to the prefix text.
		xiaoliang.setText("月售"+acd.getIntValue("soldnumber"));
		price.setText("￥"+acd.getStringValue("price"));
		// A new BitmapUtils is created on each bind to load the row picture into img.
		BitmapUtils utils = new BitmapUtils(context);
		utils.display(img, UserDetailUtil.sysUrl+acd.getStringValue("picture"));
		return convertView;
	}

}
