/*
 * Backs a list of finished orders, each row showing logo, title, price and creation time, with a
 * delete button and a second button whose label depends on paystatus. The caller fills the public
 * list directly and notifies the adapter. Delete posts a delorder request and removes the row
 * locally on success; the second button opens BillPinglunActivity only when paystatus is 63.
 */
package com.zenrelin.cs.adapter.listview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.viewpager.BillDetailViewpagerAdapter;
import com.zenrelin.cs.dingdan.BillPinglunActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class BillCompleteListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * getCount, getView and the delete callback all read this one list, so any change must happen
	 * on the main thread and be followed by notifyDataSetChanged.
	 */
	public List<AbstractCommonData> list;
	public BillDetailViewpagerAdapter billDetailAdapter;
	public BillCompleteListAdapter(Context context,BillDetailViewpagerAdapter billDetailAdapter){
		this.context=context;
		list=new ArrayList<AbstractCommonData>();
		this.billDetailAdapter=billDetailAdapter;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: the layout is inflated only when no old view is offered, and every
		// field and listener below is set again so a reused row does not keep the previous order's
		// data.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.bill_complete_list_item, null);
		}
		Button delete=(Button) convertView.findViewById(R.id.bill_complete_list_item_delete);
		Button pingjia=(Button) convertView.findViewById(R.id.bill_complete_list_item_pingjia);
		TextView name=(TextView) convertView.findViewById(R.id.bill_complete_list_item_title);
		TextView time=(TextView) convertView.findViewById(R.id.bill_complete_list_price);
		ImageView photo=(ImageView) convertView.findViewById(R.id.bill_complete_list_item_img);
		
		// The logo value is a path that is appended to the fixed server base to form the image
		// URL.
		BitmapUtils utils=new BitmapUtils(context);
		utils.display(photo, "http://203.0.113.10"+list.get(position).getStringValue("logo"));
		name.setText(list.get(position).getStringValue("title"));
		// allprice 30 with createtime T shows "￥30元" followed by an ideographic space and T.
		time.setText("￥"+list.get(position).getStringValue("allprice")+"元\u3000"+list.get(position).getStringValue("createtime"));
		// Only paystatus 63 gets the review label and a working review button; any other value
		// shows the refunded label, and its click does nothing.
		if(list.get(position).getIntValue("paystatus")==63){
			pingjia.setText("评价");
		}else{
			pingjia.setText("已退款");
		}
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProgressDialog pd=new ProgressDialog(context);
				pd.setMessage("加载中...");
				pd.show();
				AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("url", "http://203.0.113.10/index.php/api/Orders/delorder");
				// The order id is read at click time from the position captured when this row was
				// bound.
				acd.putStringValue("orderid", list.get(position).getStringValue("orderid"));
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putObjectValue("iservice",new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						Toast.makeText(context, "刪除成功", Toast.LENGTH_SHORT).show();
						pd.cancel();
						// The row is removed only after the server reports success, so a failed
						// delete keeps it in the list.
						list.remove(position);
						notifyDataSetChanged();
						return null;
					}
					
					@Override
					public AbstractCommonData doError(AbstractCommonData acd) {
						pd.cancel();
						return null;
					}
				});
				ServiceController.addService(acd, context);
			}
		});
		pingjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.get(position).getIntValue("paystatus")==63){//评价
					Intent intent=new Intent(context,BillPinglunActivity.class);
					intent.putExtra("orderid",list.get(position).getStringValue("orderid"));
					context.startActivity(intent);
				}
				
			}
		});
		return convertView;
	}
}
