/*
 * Shows order lines as rows of queren_dingdan_list_item with a title, a quantity and a unit price.
 * Records come in two shapes. getView picks which pair of keys to read by whether the "num" key is
 * present.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.zenrelin.R;

import java.util.ArrayList;
import java.util.List;

public class QuerenDingdanAdapter extends BaseAdapter {

	private Context context;
	public List<AbstractCommonData> dataList;

	public QuerenDingdanAdapter(Context context, List<AbstractCommonData> datalist) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		this.dataList = datalist==null?new ArrayList<AbstractCommonData>():datalist;
		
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
		if (convertView == null) {
			// Every field below is rewritten on each call, so recycled rows carry no stale values.
			convertView = View.inflate(context, R.layout.queren_dingdan_list_item, null);
		}
		TextView title=(TextView) convertView.findViewById(R.id.queren_dingdan_list_item_title);
		TextView num=(TextView) convertView.findViewById(R.id.queren_dingdan_list_item_num);
		TextView money=(TextView) convertView.findViewById(R.id.queren_dingdan_list_item_money);
		AbstractCommonData acd=dataList.get(position);
		title.setText(acd.getStringValue("title"));
		// Records with "num" use num and money. Others fall back to number and price, e.g. number
		// 3 and price 12.5 show "×3" and "单价：12.5元". The strings are shown as stored, with no
		// formatting.
		if(acd.getStringValue("num")!=null){
			num.setText("×"+acd.getStringValue("num"));
			money.setText("单价："+acd.getStringValue("money")+"元");
		}else{
			num.setText("×"+acd.getStringValue("number"));
			money.setText("单价："+acd.getStringValue("price")+"元");
		}
		return convertView;
	}

}
