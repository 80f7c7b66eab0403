/*
 * Shows a pick-list dialog for the address form, in one of two modes chosen by the province
 * argument. With null it lists every key of UserDetailUtil.provinceData, and a tap writes the
 * choice into the owning AddDizhiActivity's province field. With a province it lists that
 * province's entries, and a tap fills the city field. Either way the dialog closes after the tap,
 * and the context must be an AddDizhiActivity for the casts to succeed.
 */
package com.zenrelin.cs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.AddDizhiListAdapter;
import com.zenrelin.cs.usercenter.AddDizhiActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AddDizhiDialog extends Dialog{

	private Context context = null;
	private String province;
	
	public AddDizhiDialog(Context context, String province) {
		super(context);
		this.context = context;
		this.province = province;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan_time_dialog);
		List<String> list;
		if(province == null){
			// The keys are copied into a new ArrayList because the list adapter takes a List, not
			// a Set.
			Set<String> set = UserDetailUtil.provinceData.keySet();
			list = new ArrayList<String>();
			for(String key : set){
				list.add(key);
			}
		}else{
			list = UserDetailUtil.provinceData.getArrayValue(province);
			// If the province's array is missing or empty, the province name itself becomes the
			// only choice, so the list never opens empty.
			if(list == null || list.size() == 0){
				 list = new ArrayList<String>();
				 list.add(province);
			}
		}
		
		ListView areaList = (ListView)findViewById(R.id.dingda_time_dialog_list);
		final AddDizhiListAdapter addAdapter = new AddDizhiListAdapter(context, list);
		areaList.setAdapter(addAdapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The mode is re-read from the province field, matching the branch that built the
				// list above.
				if(province == null){
					 ((AddDizhiActivity) context).province.setText(addAdapter.list.get(position));
				      AddDizhiDialog.this.cancel();
				}else{
					((AddDizhiActivity) context).city.setText(addAdapter.list.get(position));
					AddDizhiDialog.this.cancel();
				}
			   
			}
		});
	}
}
