/*
 * Drives the shopping-cart list and keeps a running total of the selected items. The constructor
 * marks records selected unless delete mode is on, sums price times number into view.sumMoney, and
 * shows that total on the cart page. Each row is built once per position and cached. Its radio
 * button toggles the record's isRadio flag and adds or removes that line's total. The plus and
 * minus buttons call numChange, which changes the quantity, adjusts the total by one unit price
 * and sends the new number to the server.
 */
package com.zenrelin.cs.adapter.listview;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.mainpageview.ShopCarVIew;
import com.zenrelin.cs.util.UserDetailUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopCarListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the shared cart state used here: sumMoney, isDelete, selectAll and sumMoneyText.
	 */
	public ShopCarVIew view;
	public List<AbstractCommonData> list;
	/**
	 * Taken from the hosting MainActivity's list at index 2, so context must be that activity or
	 * the cast fails. The radio listener updates its selectAll, isSelectAll and shopCarBtn.
	 */
	private ShopCarVIew showView;
	public List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Caches each position's row. getView ignores convertView and returns the cached row, so a row
	 * built once is never rebound, even after notifyDataSetChanged.
	 */
	public HashMap<Integer, View> map = new HashMap<Integer, View>();
	/**
	 * Every slot is set to true. It is sized from the list, or 3 for the placeholder case.
	 */
	public boolean bools[];
	public boolean isFirst = true;
	/**
	 * Totals show two decimals, e.g. 25.5 becomes 25.50.
	 */
	public DecimalFormat df = new DecimalFormat("0.00");
	public Set<Integer> set = new HashSet<Integer>();
	public int beginNum,endNum;
	
	public ShopCarListAdapter(Context context, List<AbstractCommonData> list, ShopCarVIew view) {
		this.context = context;
		this.view = view;
		// Reset first, because the loop below adds to it.
		view.sumMoney = 0;
		showView = (ShopCarVIew) ((MainActivity) context).list.get(2);
		// A null list is replaced by three empty placeholder records, each marked selected.
		if (list == null) {
			list = new ArrayList<AbstractCommonData>();
			bools = new boolean[3];
			for (int i = 0; i < 3; i++) {
				AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
				acd.putBooleanValue("isRadio", true);
				list.add(acd);
				bools[i] = true;
			}
		} else {
			bools = new boolean[list.size()];
			int i =0;
			for (AbstractCommonData acd : list) {
				bools[i]=true;
				// Records start unselected in delete mode and selected otherwise. The sum on the
				// next line still counts every record whatever this flag is.
				acd.putBooleanValue("isRadio", !view.isDelete);
				// e.g. price 12.5 and number 2 add 25.0 to the total.
				view.sumMoney = view.sumMoney + acd.getDoubleValue("price") * acd.getIntValue("number");
				i++;
			}
		}
		showView.sumMoneyText.setText(df.format(view.sumMoney) + "元");
		this.list = list;
		// The select-all icon matches the starting selection: unradio in delete mode, radio
		// otherwise.
		if(view.isDelete){
			view.selectAll.setBackgroundResource(R.drawable.unradio);	
		}else{
			view.selectAll.setBackgroundResource(R.drawable.radio);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 3 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? position : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (map.get(position) == null) {
			View view = View.inflate(context, R.layout.shop_car_list_item, null);
			final AbstractCommonData acd = list.get(position);
			final ImageView iv = (ImageView) view.findViewById(R.id.shop_car_list_item_radio);
			final TextView et = (TextView) view.findViewById(R.id.shop_car_item_num);
			final TextView title = (TextView) view.findViewById(R.id.shop_car_list_item_name);
			final TextView price = (TextView) view.findViewById(R.id.shop_car_list_item_price);
			final TextView time = (TextView) view.findViewById(R.id.shop_car_list_item_time);
			final Button plus = (Button) view.findViewById(R.id.shop_car_item_plus);
			final Button minus = (Button) view.findViewById(R.id.shop_car_item_minus);
			RelativeLayout img = (RelativeLayout) view.findViewById(R.id.shop_car_list_item_img);
			BitmapUtils bitUtils = new BitmapUtils(context);
			bitUtils.display(img, UserDetailUtil.sysUrl + acd.getStringValue("picture"));

			// This icon is only provisional. The check on number and isRadio further down sets the
			// final one.
			if(this.view.isDelete){
				iv.setBackgroundResource(R.drawable.unradio);
			}else{
				iv.setBackgroundResource(R.drawable.radio);
			}
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the record's selection, then adds or subtracts price times number. The
					// result is cast to float before it is stored in sumMoney.
					list.get(position).putBooleanValue("isRadio", !list.get(position).getBooleanValue("isRadio"));
					if (list.get(position).getBooleanValue("isRadio")) {
						iv.setBackgroundResource(R.drawable.radio);
						ShopCarListAdapter.this.view.sumMoney = (float) (ShopCarListAdapter.this.view.sumMoney + (acd.getDoubleValue("price") * acd.getIntValue("number")));
						showView.sumMoneyText.setText(df.format(ShopCarListAdapter.this.view.sumMoney) + "元");
					} else {
						iv.setBackgroundResource(R.drawable.unradio);
						ShopCarListAdapter.this.view.sumMoney = (float) (ShopCarListAdapter.this.view.sumMoney - (acd.getDoubleValue("price") * acd.getIntValue("number")));
						showView.sumMoneyText.setText(df.format(ShopCarListAdapter.this.view.sumMoney) + "元");
						
					}
					// Starts by assuming everything is selected and resets the button to
					// 0xff999999. The loop then clears isSelectAll if any record is unselected. It
					// sets the button to 0xfffe721d when a selected record exists and either
					// delete mode is on or the total is nonzero.
					showView.selectAll.setBackgroundResource(R.drawable.radio);
					showView.isSelectAll = true;
					showView.shopCarBtn.setBackgroundColor(0xff999999);
					for(AbstractCommonData data:list){
						if(data.getBooleanValue("isRadio")==false){
							showView.selectAll.setBackgroundResource(R.drawable.unradio);
							showView.isSelectAll = false;
						}else{
							if(showView.isDelete){
								showView.shopCarBtn.setBackgroundColor(0xfffe721d);
							}
							if(ShopCarListAdapter.this.view.sumMoney != 0){
								showView.shopCarBtn.setBackgroundColor(0xfffe721d);
							}
						}
					}
				}
			});
			plus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					numChange(position, et, true);
				}
			});
			minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					numChange(position, et, false);
				}
			});
			price.setText(acd.getFloatValue("price") + "元");
			title.setText(acd.getStringValue("title"));
			time.setText(acd.getStringValue("createtime"));
			// The row shows the radio icon and its quantity only when number is nonzero and the
			// record is selected. Otherwise the icon is unradio.
			if (acd.getIntValue("number") != 0 && acd.getBooleanValue("isRadio")) {
				iv.setBackgroundResource(R.drawable.radio);
				
				et.setText(acd.getIntValue("number")+"");
			} else {
				iv.setBackgroundResource(R.drawable.unradio);
			}

			imageViews.add(iv);
			map.put(position, view);
			// Unselected rows show an empty quantity field, so numChange falls back to the
			// record's stored number.
			if(list.get(position).getBooleanValue("isRadio")==false){
				et.setText("");
			}
		}
		
		return map.get(position);
	}

	public void numChange(final int position, TextView numText, boolean isPlus) {
		// Non-empty displayed text overrides the stored number, e.g. text "2" and plus give 3.
		// Empty text uses the stored number.
		String text = numText.getText().toString();
		int num = list.get(position).getIntValue("number");
		if (text.trim().length() > 0) {
			num = Integer.parseInt(text);
		}
		if (isPlus) {
			num = num + 1;
		} else {
			num = num - 1;
		}

		// Only positive results are applied. Going down from 1 gives 0 and the click does nothing,
		// so this method never takes a quantity below 1.
		if (num > 0) {
			if (num == 0) {
				numText.setText("");
			} else {
				numText.setText(num + "");
			}
			list.get(position).putIntValue("number", num);
			// The total moves by one unit price only when the record is selected, e.g. price 12.5
			// and plus add 12.5.
			if (isPlus && list.get(position).getBooleanValue("isRadio")) {
				view.sumMoney = view.sumMoney + list.get(position).getDoubleValue("price");

			} else if (!isPlus && list.get(position).getBooleanValue("isRadio")) {
				view.sumMoney = view.sumMoney - list.get(position).getDoubleValue("price");

			}
			// This writes to the sumMoneyText of view, while the radio listener writes to the one
			// on showView.
			view.sumMoneyText.setText(df.format(view.sumMoney) + "元");
			// The dialog stays up until the service answers. Both callbacks only cancel it, so
			// neither changes the local number or the total.
			final ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("加载中");
			pd.show();
			// The request carries the url, the new number, orderid taken from the record's cartid,
			// userid taken from the user's token, and the callbacks. ServiceController.addService
			// submits it.
			AbstractCommonData data = DataConvertFactory.getInstanceEmpty();
			data.putStringValue("url", "http://203.0.113.75/api/Shopcart/updatenum");
			data.putStringValue("number", num + "");

			data.putStringValue("orderid", list.get(position).getStringValue("cartid"));
			data.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
			data.putObjectValue("iservice", new IServiceLogic() {

				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {

					pd.cancel();
					return null;
				}

				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {

					pd.cancel();
					return null;
				}
			});
			ServiceController.addService(data, context);

		}
	}

}
