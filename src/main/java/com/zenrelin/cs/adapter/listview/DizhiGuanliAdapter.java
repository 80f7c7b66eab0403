/*
 * Shows the user's saved addresses as list rows: name, phone, region, detail and postcode, an
 * image that is checked for the record whose status is 1, and edit and delete buttons. Edit opens
 * AddDizhiActivity with the record passed as JSON. Delete, and a tap on the marker image, each
 * build a request record holding the address id, the user's token and an endpoint URL, attach an
 * IServiceLogic callback and hand it to ServiceController. Both callbacks close a loading dialog,
 * and the success callback calls the activity's onResume, so context must be a
 * DizhiGuanliActivity.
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

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.usercenter.AddDizhiActivity;
import com.zenrelin.cs.usercenter.DizhiGuanliActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class DizhiGuanliAdapter extends BaseAdapter {
	private Context context = null;
	private List<AbstractCommonData> dataList;
	private List<ImageView> list = new ArrayList<ImageView>();
	/**
	 * dataList must be non-null, because its size is read right here and no empty list is
	 * substituted.
	 */
	public DizhiGuanliAdapter(Context context, List<AbstractCommonData> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		System.out.println(dataList.size());
	
	}
	@Override
	public int getCount() {
		return dataList.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Listeners are set again on every bind, so a recycled row always acts on the position it
		// currently shows.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.dizhi_guanli_list_item, null);
		}
			ImageView  iv = (ImageView)convertView.findViewById(R.id.dizhi_guanli_list_item_moren_img);
			TextView name = (TextView)convertView.findViewById(R.id.dizhi_guanli_list_item_name_text);
			TextView tel = (TextView)convertView.findViewById(R.id.dizhi_guanli_list_item_phone);
			TextView sheng = (TextView)convertView.findViewById(R.id.dizhi_guanli_list_item_sheng_text);
			TextView addr = (TextView)convertView.findViewById(R.id.dizhi_guanli_list_item_addr_text);
			TextView youbian = (TextView)convertView.findViewById(R.id.dizhi_guanli_list_item_youbian_text);
			Button delete = (Button)convertView.findViewById(R.id.dizhi_guanli_list_item_delete);
			Button edit = (Button)convertView.findViewById(R.id.dizhi_guanli_list_item_edit);
			edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, AddDizhiActivity.class);
					// The whole record is passed under the "data" extra, serialized by
					// DataConvertFactory.praseNormJson.
					intent.putExtra("data", DataConvertFactory.praseNormJson(dataList.get(position)));
					context.startActivity(intent);
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new dialog is created for each click; the final reference lets either
					// callback close it.
					final ProgressDialog pd=new ProgressDialog(context);
					pd.setMessage("加载中");
					pd.show();
					AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
					acd.putStringValue("addressid", dataList.get(position).getStringValue("id"));
					// The userid field carries the login token from UserDetailUtil.userData.
					acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
					acd.putStringValue("url", "http://203.0.113.10/api/User/deladdress");
					acd.putObjectValue("iservice", new IServiceLogic() {
						
						@Override
						public AbstractCommonData doSuccess(AbstractCommonData acd) {
							// Closes the dialog, then calls the host's onResume directly; the cast
							// requires the adapter to have been built with a DizhiGuanliActivity.
							pd.cancel();
							((DizhiGuanliActivity)context).onResume();
							return null;
						}
						
						@Override
						public AbstractCommonData doError(AbstractCommonData acd) {
							// On error only the dialog is closed, and the rows stay as they are.
							pd.cancel();
							return null;
						}
					});
					ServiceController.addService(acd, context);
				}
			});
			name.setText(dataList.get(position).getStringValue("username"));
			tel.setText(dataList.get(position).getStringValue("usertel"));
			sheng.setText(dataList.get(position).getStringValue("info"));
			addr.setText(dataList.get(position).getStringValue("detail"));
			youbian.setText(dataList.get(position).getStringValue("postcode"));
			System.out.println(dataList.get(position).getStringValue("detail"));
			// A status of 1 shows the checked drawable; any other value shows the unchecked one.
			if(dataList.get(position).getIntValue("status")==1){
				iv.setBackgroundResource(R.drawable.checked);
			}else{
				iv.setBackgroundResource(R.drawable.unchecked);
			}
			list.add(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final ProgressDialog pd=new ProgressDialog(context);
					pd.setMessage("加载中");
					pd.show();
					AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
					// Builds the same fields as the delete request but targets a different
					// endpoint path; success and error are handled exactly as for delete.
					acd.putStringValue("addressid", dataList.get(position).getStringValue("id"));
					acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
					acd.putStringValue("url", "http://203.0.113.10/api/User/setaddress");
					acd.putObjectValue("iservice", new IServiceLogic() {
						
						@Override
						public AbstractCommonData doSuccess(AbstractCommonData acd) {
							pd.cancel();
							((DizhiGuanliActivity)context).onResume();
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
		return convertView;
	}

}
