/*
 * Lists goods for a GoodListActivity with plus and minus buttons on each row. It keeps the
 * activity's shared num and money totals, and its xiadan, moneyTitle and buyNum views, in step
 * with the per-item counts. Rows are cached by position in map instead of reusing convertView, so
 * each row's views, listeners and count text last as long as the adapter does. Within this
 * adapter, numChange is the only code that changes the counts and the totals.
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
import com.zenrelin.R;
import com.zenrelin.cs.GoodListActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListViewAdapter extends BaseAdapter{
	/**
	 * Typed as GoodListActivity because numChange writes that activity's fields directly.
	 */
	private GoodListActivity context = null;
	// rows are cached per position so the entered quantities survive scrolling
	private HashMap<Integer, View> map = new HashMap<Integer, View>();

	public List<AbstractCommonData> dataList = null;
	
	public ListViewAdapter(GoodListActivity context,List<AbstractCommonData> dataList) {
		super();
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		if(dataList==null){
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each position is built once, on its first request. Later calls return that same View and
		// ignore convertView, so the map grows with every position shown, and a record's text is
		// not read again once its row exists.
		if (map.get(position) == null) {
			View view = View.inflate(context, R.layout.list_view_list_item,
					null);
			TextView title = (TextView) view
					.findViewById(R.id.list_view_list_item_title);
			TextView num = (TextView) view
					.findViewById(R.id.list_view_list_item_num);
			TextView price = (TextView) view
					.findViewById(R.id.list_view_list_item_price);
			RelativeLayout img = (RelativeLayout) view
					.findViewById(R.id.list_view_list_item_img);
			BitmapUtils bitUtils = new BitmapUtils(context);
			bitUtils.display(
					img,
					UserDetailUtil.sysUrl
							+ dataList.get(position).getStringValue("picture"));
			title.setText(dataList.get(position).getStringValue("title"));
			num.setText("月售"
					+ dataList.get(position).getStringValue("soldnumber"));
			price.setText("￥" + dataList.get(position).getStringValue("price"));
			Button plus = (Button) view.findViewById(R.id.list_view_item_plus);
			Button minus = (Button) view
					.findViewById(R.id.list_view_item_minus);
			dataList.get(position).getFloatValue("price").floatValue();
			final TextView buyNum = (TextView) view
					.findViewById(R.id.list_view_item_num);
			// A missing or zero num shows as empty text; this runs only when the row is first
			// built.
			buyNum.setText(dataList.get(position).getIntValue("num") == null
					|| dataList.get(position).getIntValue("num") == 0 ? ""
					: dataList.get(position).getIntValue("num") + "");
			plus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					numChange(position, buyNum, true);
				}
			});
			minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					numChange(position, buyNum, false);
				}
			});
			// The key is the position, so the cached row stays tied to the record at that index.
			map.put(position, view);
		}
		return map.get(position);
	}
	/**
	 * Parses the row's count text, with empty meaning 0, steps it by one, and applies the result
	 * only when it is 0 or more. For example, a minus on "1" gives 0: the text is cleared, num 0
	 * is stored, and the activity's num drops by 1 and its money by the item's price.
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
			// Writing the count into the record keeps dataList's num the same as the shown text.
			dataList.get(position).putIntValue("num", num);
			if (isPlus) {
				context.num++;
				context.money+=dataList.get(position).getDoubleValue("price");
			} else {
				context.num--;
				context.money-=dataList.get(position).getDoubleValue("price");
			}
			// xiadan takes the active color whenever money is positive, and grey otherwise.
			if(context.money > 0) {
				context.xiadan.setBackgroundColor(0xfffe721d);
			} else {
				context.xiadan.setBackgroundColor(0xffdadada);
			}
			// The total is shown through the activity's df formatter.
			context.moneyTitle.setText("￥" + context.df.format(context.money));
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
