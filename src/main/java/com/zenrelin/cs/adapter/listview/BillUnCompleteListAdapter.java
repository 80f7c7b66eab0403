/*
 * Backs a list of unfinished orders whose two buttons change with paystatus. Status 53 offers
 * delete and pay, where pay opens ZhifuDingdanActivity with the order id and price. Status 52
 * offers refund, which opens TuikuanActivity, and receipt confirmation, which posts confirmorder
 * and then reloads data through billDetailAdapter. Any other status hides the side button, and the
 * main button then does nothing.
 */
package com.zenrelin.cs.adapter.listview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.zenrelin.TuikuanActivity;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.ZhifuDingdanActivity;
import com.zenrelin.cs.adapter.viewpager.BillDetailViewpagerAdapter;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class BillUnCompleteListAdapter extends BaseAdapter {
	/**
	 * Typed as BaseActivity rather than Context because the confirm callback calls context.toast.
	 */
	private BaseActivity context;
	public List<AbstractCommonData>list;
	/**
	 * After a confirmed receipt it is used to call getData(9, ...) and to reach its pd dialog and
	 * unListAdapter.
	 */
	public BillDetailViewpagerAdapter billDetailAdapter;
	
	public BillUnCompleteListAdapter(BaseActivity context,BillDetailViewpagerAdapter billDetailAdapter){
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
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.bill_uncomplete_list_item, null);
		}
		TextView name = (TextView) convertView
				.findViewById(R.id.bill_uncomplete_list_item_title);
		TextView time = (TextView) convertView
				.findViewById(R.id.bill_uncomplete_list_item_price);
		final Button btn = (Button) convertView
				.findViewById(R.id.bill_uncomplete_list_item_btn);
		final Button tuikuan = (Button) convertView.findViewById(R.id.bill_uncomplete_list_item_delete);
		
		tuikuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The side button's action follows its current label, set below from paystatus:
				// the refund label opens TuikuanActivity and returns early, and any other label
				// deletes the order.
				if(tuikuan.getText().toString().equals("退款")){
					Intent intent=new Intent(context,TuikuanActivity.class);
					intent.putExtra("orderid", list.get(position).getStringValue("orderid"));
					context.startActivity(intent);
					return;
				}
				final ProgressDialog pd=new ProgressDialog(context);
				pd.setMessage("加载中...");
				pd.show();
				AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
				acd.putStringValue("url", "http://203.0.113.10/index.php/api/Orders/delorder");
				acd.putStringValue("orderid", list.get(position).getStringValue("orderid"));
				acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
				acd.putObjectValue("iservice",new IServiceLogic() {
					@Override
					public AbstractCommonData doSuccess(AbstractCommonData acd) {
						Toast.makeText(context, "刪除成功", Toast.LENGTH_SHORT).show();
						pd.cancel();
						// The row is removed by its bound position only after the server succeeds;
						// a failed delete just closes the dialog.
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

		ImageView photo = (ImageView) convertView
				.findViewById(R.id.bill_uncomplete_list_item_img);
		BitmapUtils utils = new BitmapUtils(context);
		utils.display(photo, "http://203.0.113.10"
				+ list.get(position).getStringValue("logo"));
		name.setText(list.get(position).getStringValue("title"));
		time.setText("￥" + list.get(position).getStringValue("allprice") + "元"
				+ "　" + list.get(position).getStringValue("createtime"));
		// Same three-way split as the click handlers: 53 shows delete and pay, 52 shows refund and
		// receive, and anything else hides the side button with INVISIBLE, which keeps its space,
		// and labels the main button as refund in progress.
		if (list.get(position).getIntValue("paystatus") == 53) {
			tuikuan.setVisibility(View.VISIBLE);
			tuikuan.setText("删除订单");
			btn.setText("支付");
		} else if (list.get(position).getIntValue("paystatus") == 52) {
			tuikuan.setVisibility(View.VISIBLE);
			tuikuan.setText("退款");
			btn.setText("收货");
		} else {
			tuikuan.setVisibility(View.INVISIBLE);
			btn.setText("退款中");
		}
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// paystatus is read again at click time instead of from the label, so the action
				// follows the row's current data.
				if (list.get(position).getIntValue("paystatus") == 53) {
					// No json or isCar extra is sent, so ZhifuDingdanActivity takes its order-id
					// branch and pays this existing order.
					Intent intent = new Intent(context,
							ZhifuDingdanActivity.class);
					intent.putExtra("orderid",
							list.get(position).getStringValue("orderid"));
					intent.putExtra("total_fee",
								list.get(position).getStringValue("allprice"));
					context.startActivity(intent);
				} else if (list.get(position).getIntValue("paystatus") == 52) {
					// Receipt is confirmed only through the dialog's positive button; the negative
					// button just dismisses it.
					new AlertDialog.Builder(context).setTitle("提示")
							.setMessage("是否确认收货？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									final ProgressDialog pd=new ProgressDialog(context);
									pd.setMessage("加载中。。。");
									pd.show();
									AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
									acd.putStringValue("url", "http://203.0.113.10/index.php/api/Orders/confirmorder");
									acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
									acd.putStringValue("orderid", list.get(position).getStringValue("orderid"));
									acd.putObjectValue("iservice", new IServiceLogic() {
										@Override
										public AbstractCommonData doSuccess(AbstractCommonData acd) {
											pd.cancel();
											context.toast(acd.getStringValue("message"));
											// The list is not edited locally after a confirmation;
											// getData(9, ...) fetches fresh data, and its callback
											// cancels billDetailAdapter.pd, replaces
											// unListAdapter.list and redraws it. That refetch's
											// error path does nothing.
											billDetailAdapter.getData(9, new IServiceLogic() {
												@Override
												public AbstractCommonData doSuccess(AbstractCommonData acd) {
													billDetailAdapter.pd.cancel();
													billDetailAdapter.unListAdapter.list=acd.getArrayValue("data");
													billDetailAdapter.unListAdapter.notifyDataSetChanged();
													System.out.println("9    "+acd);
													return null;
												}
												@Override
												public AbstractCommonData doError(AbstractCommonData acd) {
													return null;
												}
											});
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
							}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).show();
				}

			}
		});
		return convertView;
	}
}
