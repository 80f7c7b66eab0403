/*
 * Lists dishes for a HuoguoDetailActivity, with plus and minus buttons that change a count for
 * each item. numChange keeps three things in step: the row's count text, the record's "num" value,
 * and the activity's shared num and money totals. It also updates the activity's sumMoney, buyNum,
 * makeSure and shopCar views. Those activity fields are read and written directly, so the adapter
 * must be given that activity, and its views must exist before any click.
 */
package com.zenrelin.cs.adapter.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.zenrelin.HuoguoDetailActivity;
import com.zenrelin.R;

import java.util.ArrayList;
import java.util.List;

public class HuoguoDetailAdapter extends BaseAdapter {
	public List<AbstractCommonData> list;
	public HuoguoDetailActivity context = null;

	public HuoguoDetailAdapter(HuoguoDetailActivity context,
			List<AbstractCommonData> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<AbstractCommonData>() : list;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.huoguo_detail_item,
					null);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.huoguo_detail_item_title);
		TextView price = (TextView) convertView
				.findViewById(R.id.huoguo_detail_item_price);
		final TextView num = (TextView) convertView
				.findViewById(R.id.huoguo_detail_item_num);
		Button plus = (Button) convertView
				.findViewById(R.id.huoguo_detail_item_plus);
		Button minus = (Button) convertView
				.findViewById(R.id.huoguo_detail_item_minus);
		AbstractCommonData acd = list.get(position);
		title.setText(acd.getStringValue("title"));
		price.setText("￥" + acd.getStringValue("price"));
		// Empty text stands for zero. The count is restored from the record on each bind, because
		// a recycled row would otherwise still show another item's number.
		num.setText(acd.getIntValue("num") == null || acd.getIntValue("num") == 0 ? "" : acd.getIntValue("num") + "");
		plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				numChange(position, num, true);		
			}
		});
		minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				numChange(position, num, false);				
			}
		});
		return convertView;
	}
	/**
	 * Parses the shown count, reading "" as 0 and "2" as 2, steps it by one, and applies the
	 * result only if it is not negative. So a minus on an empty count changes nothing, including
	 * the totals.
	 */
	public void numChange(int position, TextView numText, boolean isPlus) {
		String text = numText.getText().toString();
		int num = 0;
		if (text.trim().length() > 0) {
			 num = Integer.parseInt(text);
		}
		if (isPlus) {
			num++;
		} else {
			num--;
		}
		if (num >= 0) {
			if (num == 0) {
				numText.setText("");
			} else {
				numText.setText("" + num);
			}
			// Storing the count in the record lets getView redraw it after the row is recycled.
			list.get(position).putIntValue("num", num);
			if (isPlus) {
				context.num++;
				// With a price of 12.5 and money at 0, a plus makes the activity's num 1 and its
				// money 12.5; a minus then brings both back to 0.
				context.money+=list.get(position).getDoubleValue("price");
			} else {
				context.num--;
				context.money-=list.get(position).getDoubleValue("price");
			}
			// Any positive total switches both buttons to their active colors; a total of 0 or
			// less turns them grey.
			if(context.money > 0) {
				context.makeSure.setBackgroundColor(0xfffe721d);
				context.shopCar.setBackgroundColor(0xff64cce5);
			} else {
				context.makeSure.setBackgroundColor(0xffdadada);
				context.shopCar.setBackgroundColor(0xffdadada);
			}
			context.sumMoney.setText("￥" + context.df.format(context.money));
			// The badge is hidden when the activity's count reaches 0, and otherwise shows that
			// count.
			if (context.num == 0) {
				context.buyNum.setVisibility(View.INVISIBLE);
			} else {
				context.buyNum.setText(context.num + "");
				context.buyNum.setVisibility(View.VISIBLE);
			}
		}
	}

}
