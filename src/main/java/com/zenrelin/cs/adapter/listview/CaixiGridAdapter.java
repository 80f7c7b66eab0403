/*
 * Binds product records to grid cells. Each cell shows a picture loaded from UserDetailUtil.sysUrl
 * joined with the record's picture path, the current price and a struck-through old price, both
 * with a 元 suffix, the title, and a sold count. The adapter keeps the caller's list rather than a
 * copy, so later changes to dataList appear once the owner calls notifyDataSetChanged.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class CaixiGridAdapter extends BaseAdapter {
	private Context context = null;

	private Button bNew;
	public List<AbstractCommonData> dataList = null;

	public CaixiGridAdapter(Context context, List<AbstractCommonData> dataList) {
		super();
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (dataList == null) {
			this.dataList = new ArrayList<AbstractCommonData>();
		} else {
			this.dataList = dataList;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are; every field below is rewritten on each call, so
		// no value from an earlier record stays visible.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.caixi_grid_view_item,
					null);
		}
		TextView price = (TextView) convertView
				.findViewById(R.id.caixi_grid_view_item_price);
		TextView oldPrice = (TextView) convertView
				.findViewById(R.id.caixi_grid_view_item_oldprice);
		TextView title = (TextView) convertView
				.findViewById(R.id.caixi_grid_view_item_title);
		TextView num = (TextView) convertView
				.findViewById(R.id.caixi_grid_view_item_num);
		RelativeLayout iv = (RelativeLayout) convertView
				.findViewById(R.id.caixi_grid_view_item_img);
		// A new BitmapUtils is created on each bind; display loads the picture into iv from sysUrl
		// followed by the record's picture path.
		BitmapUtils bitUtils = new BitmapUtils(context);
		bitUtils.display(
				iv,
				UserDetailUtil.sysUrl
						+ dataList.get(position).getStringValue("picture"));
		price.setText(dataList.get(position).getStringValue("price") + "元");
		oldPrice.setText(dataList.get(position).getStringValue("oldprice")
				+ "元");
		title.setText(dataList.get(position).getStringValue("title"));
		num.setText("已售" + dataList.get(position).getStringValue("soldnumber"));
		// setFlags replaces the whole flag set of the paint rather than adding one flag, and it
		// runs on every bind, so recycled cells keep the strike-through.
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 删除线
		return convertView;
	}
}
