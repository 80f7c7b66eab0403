/*
 * Binds a list of packages to rows that show a picture, title, price, monthly sales, description
 * and a quantity counter with plus and minus buttons. Each button calls numChange, which reads the
 * row's displayed quantity and writes the new value back to the item under "num". It also updates
 * the shared state on the owning TaocanListActivity: its item count, its money total, the order
 * button color, the total text and the count badge.
 */
package com.zenrelin.cs.adapter.listview;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.TaocanListActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class TaocanListAdapter extends BaseAdapter{
	private TaocanListActivity context=null;
	public List<AbstractCommonData> dataList;
	
	/**
	 * Maps each bound position to the row view last returned for it; because rows are recycled,
	 * several positions can point to the same view.
	 */
	public HashMap<Integer, View> map=new HashMap<Integer, View>();
	
	public TaocanListAdapter(TaocanListActivity context,List<AbstractCommonData> dataList)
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

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView=View.inflate(context, R.layout.taocan_list_view_item, null);
		}
		
		TextView title=(TextView)convertView.findViewById(R.id.taocan_list_view_item_title);
		TextView price=(TextView)convertView.findViewById(R.id.taocan_list_view_item_price);
		TextView num=(TextView)convertView.findViewById(R.id.taocan_list_view_item_sell);
		TextView info=(TextView)convertView.findViewById(R.id.taocan_list_view_item_info);
		RelativeLayout iv=(RelativeLayout)convertView.findViewById(R.id.taocan_list_view_item_img);
		BitmapUtils bitUtils=new BitmapUtils(context);
		bitUtils.display(iv,UserDetailUtil.sysUrl+dataList.get(position).getStringValue("picture"));
		
		title.setText(dataList.get(position).getStringValue("title"));
		price.setText("￥"+dataList.get(position).getStringValue("price"));
		num.setText("月售"+dataList.get(position).getStringValue("soldnumber"));
		
		info.setText(dataList.get(position).getStringValue("info"));
		
		Button plus=(Button)convertView.findViewById(R.id.taocan_list_view_item_plus);
		
		Button minus=(Button)convertView.findViewById(R.id.taocan_list_view_item_minus);
		final TextView buyNum=(TextView)convertView.findViewById(R.id.taocan_list_view_item_num);
		
		// A stored count of null or 0 shows as blank text, which numChange reads back as 0, so the
		// display and the stored value stay in step.
		buyNum.setText((dataList.get(position).getIntValue("num")==null||dataList.get(position).getIntValue("num")==0)?"":""+dataList.get(position).getIntValue("num"));
		
		// The listeners capture this position and this row's count view, and they are set again on
		// every bind, so a recycled row acts on its current item.
		plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				numChange(position,buyNum,true);
			}
		});
		minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				numChange(position,buyNum,false);
			}
		});
		map.put(position, convertView);
		return convertView;
	}
	/**
	 * Steps the shown quantity by one and, only if the result is not negative, saves it and moves
	 * the activity totals by one unit and one price. For example, at 2 with a price of 12.5, minus
	 * gives 1, so context.num drops by 1 and context.money by 12.5; minus at blank gives -1 and
	 * changes nothing.
	 */
	public void numChange(int position,TextView numText,boolean isPlus)
	{
		
		int num=0;
		String text=numText.getText().toString();
		if(text.trim().length()>0)
		{
			num=Integer.parseInt(text);
		}
		if(isPlus)
		{
			num+=1;
		}else
		{
			num-=1;
		}
		if(num>=0)
		{
			if(num==0)
			{
				numText.setText("");
			}else
			{
				numText.setText(""+num);
			}
			dataList.get(position).putIntValue("num", num);
			if(isPlus){
				context.num+=1;
				context.money+=dataList.get(position).getDoubleValue("price");
			}else
			{
				context.num-=1;
				context.money-=dataList.get(position).getDoubleValue("price");
			}
			if(context.money>0)
			{
				context.xiadan.setBackgroundColor(0xfffe721d);
			}else
			{
				context.xiadan.setBackgroundColor(0xffdadada);
			}
			context.moneyTitle.setText("￥"+context.df.format(context.money));
			// The badge is hidden when no items remain and shows the count otherwise.
			if(context.num==0)
			{
				context.buyNum.setVisibility(View.INVISIBLE);
			}else
			{
				context.buyNum.setText(context.num+"");
				context.buyNum.setVisibility(View.VISIBLE);
			}
		}
		
		
	}
	
}
