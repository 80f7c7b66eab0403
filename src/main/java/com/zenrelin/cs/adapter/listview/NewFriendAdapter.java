/*
 * Lists friend requests as rows of new_friend_list_item with a photo, a user name, and either an
 * action button or a status text. Clicking the button opens FriendDetailActivity and passes the
 * row's record, converted by DataConvertFactory.praseNormJson, under the extra "usernum". The
 * record's status key decides which of the button and the text is shown.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.R;
import com.zenrelin.cs.nearperson.FriendDetailActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class NewFriendAdapter extends BaseAdapter{
	private Context context;
	public List<AbstractCommonData> list;
	public NewFriendAdapter(Context context,List<AbstractCommonData> list){
		this.context=context;
		// A null list becomes an empty one, so getCount returns 0.
		this.list=list==null?new ArrayList<AbstractCommonData>():list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.new_friend_list_item, null);
		}
		// This is final so the click listener below captures this row's record. A new listener is
		// set on every call, which replaces the one from the row's earlier use.
		final AbstractCommonData acd=list.get(position);
		Button acceptBtn=(Button) convertView.findViewById(R.id.new_friend_item_btn);
		TextView text =(TextView) convertView.findViewById(R.id.new_friend_item_text);
		TextView name=(TextView) convertView.findViewById(R.id.new_friend_item_name);
		RelativeLayout photo=(RelativeLayout) convertView.findViewById(R.id.new_friend_item_photo);
		BitmapUtils bitUtils=new BitmapUtils(context);
		bitUtils.display(photo, UserDetailUtil.sysUrl+acd.getStringValue("photo"));
		name.setText(acd.getStringValue("username"));
		System.out.println(acd);
		acceptBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent =new Intent(context,FriendDetailActivity.class);
				// The extra holds the whole record converted by praseNormJson, not only a user
				// number.
				intent.putExtra("usernum", DataConvertFactory.praseNormJson(acd));
				context.startActivity(intent);
			}
		});
		// Status 9 shows only the button. Status 10 shows the accepted text, and any other value
		// shows the rejected text. Both views get explicit visibility because a recycled row may
		// arrive in the other state.
		if(acd.getIntValue("status")==9){
			text.setVisibility(View.INVISIBLE);
			acceptBtn.setVisibility(View.VISIBLE);
		}else{
			acceptBtn.setVisibility(View.INVISIBLE);
			text.setVisibility(View.VISIBLE);
			if(acd.getIntValue("status")==10){
				text.setText("已接受");
			}else{
				text.setText("已拒绝");
			}
		}
		
		return convertView;
	}
	
}
