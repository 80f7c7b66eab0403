/*
 * Renders header rows for HuoguoDetailActivity: picture, title, monthly sales, price, and a count
 * with plus and minus buttons. Its numChange does the same count and total bookkeeping as the
 * detail list and writes to the activity's num and money. Any adapter given the same activity
 * therefore adds to one shared total. The difference is an order threshold: the confirm state
 * depends on whether money exceeds LocationApplication.price, and below it makeText shows how much
 * is still missing.
 */
package com.zenrelin.cs.adapter.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.HuoguoDetailActivity;
import com.zenrelin.R;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class HuoguoHeadAdapter extends BaseAdapter {
	public List<AbstractCommonData> list;
	public HuoguoDetailActivity context = null;

	public HuoguoHeadAdapter(HuoguoDetailActivity context,
			List<AbstractCommonData> list) {
		super();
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
			convertView = View.inflate(context, R.layout.huoguo_detail_head,
					null);
		}
		RelativeLayout img = (RelativeLayout) convertView
				.findViewById(R.id.huoguo_detail_head_img);
		Button plus = (Button) convertView
				.findViewById(R.id.huoguo_detail_head_plus);
		Button minus = (Button) convertView
				.findViewById(R.id.huoguo_detail_head_minus);
		TextView title = (TextView) convertView
				.findViewById(R.id.huoguo_detail_head_title);
		TextView xiaoliang = (TextView) convertView
				.findViewById(R.id.huoguo_detail_head_xiaoliang);
		TextView price = (TextView) convertView
				.findViewById(R.id.huoguo_detail_head_price);
		final TextView num = (TextView) convertView
				.findViewById(R.id.huoguo_detail_head_num);
		// The picture is loaded into img from UserDetailUtil.sysUrl followed by the record's
		// picture path.
		BitmapUtils utils = new BitmapUtils(context);
		utils.display(
				img,
				UserDetailUtil.sysUrl
						+ list.get(position).getStringValue("picture"));
		title.setText(list.get(position).getStringValue("title"));
		price.setText("￥" + list.get(position).getStringValue("price"));
		xiaoliang.setText("月售" + list.get(position).getStringValue("soldnumber"));
		// A missing or zero num shows as empty text, which numChange reads back as 0.
		num.setText(list.get(position).getIntValue("num") == null || list.get(position).getIntValue("num") == 0 ? ""
				: list.get(position).getIntValue("num") + "");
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
	 * Reads the shown count, with empty text meaning 0, steps it by one, and ignores any result
	 * below 0. The totals therefore only move when the row's count actually changes.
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
			// The new count is written into the record so the next bind redraws it.
			list.get(position).putIntValue("num", num);
			if (isPlus) {
				context.num++;
				context.money += list.get(position).getDoubleValue("price");
			} else {
				context.num--;
				context.money -= list.get(position).getDoubleValue("price");
			}
			// The comparison is strict. With a threshold of 30 and money of 30, the button stays
			// grey and makeText shows 差, a gap of 0 formatted by df, then 元. At 42 the button
			// turns active and the text reads 已选好.
			if (context.money > LocationApplication.price) {
				context.makeSure.setBackgroundColor(0xfffe721d);
				context.makeText.setText("已选好");
			} else {
				context.makeSure.setBackgroundColor(0xffdadada);
				context.makeText.setText("差"
						+ context.df.format(LocationApplication.price
								- context.money) + "元");
			}
			context.sumMoney.setText("￥" + context.df.format(context.money));
			context.sumMoney.setText("￥" + context.money);
			// The badge is hidden when the shared count is 0, and otherwise shows that count.
			if (context.num == 0) {
				context.buyNum.setVisibility(View.INVISIBLE);
			} else {
				context.buyNum.setText(context.num + "");
				context.buyNum.setVisibility(View.VISIBLE);
			}
		}
	}

}
