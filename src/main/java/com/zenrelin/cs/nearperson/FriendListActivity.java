/*
 * Lists the logged-in user's friends in an ExpandableListView, grouped by FriendListAdapter, with
 * an AssortView side bar for jumping to a group. addListener requests the friend list from the
 * server. On success it collects each friend's display name (the alias if set, otherwise the
 * username), stores the item under that name and builds the adapter, then expands every group. A
 * child tap finds the item again by group and child position and opens PersonDetailActivity with
 * the item as JSON, its listid and its alias.
 */
package com.zenrelin.cs.nearperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.FriendListAdapter;
import com.zenrelin.cs.locationlist.com.cn.demo.pinyin.AssortView;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendListActivity extends BaseActivity {
	private ExpandableListView eListView;
	private FriendListAdapter adapter;
	private AssortView assortView;
	/**
	 * The display names, replaced wholesale on every successful load.
	 */
	private List<String> names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);
		names = new ArrayList<String>();
	}

	@Override
	public void onResume() {
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "我的好友", true, this);
	}

	@Override
	public void findView() {
		eListView = (ExpandableListView) findViewById(R.id.friend_list_elist);
		assortView = (AssortView) findViewById(R.id.friend_list_assort);
	}

	@Override
	public void InitUi() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void addListener() {
		final ProgressDialog pd = new ProgressDialog(FriendListActivity.this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", "http://203.0.113.10/index.php/api/Friend/myfriendlist");
		acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		acd.putObjectValue("iservice", new IServiceLogic() {

			@SuppressWarnings("unchecked")
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				System.out.println(acd);
				// Both the name list and the name-to-item map are rebuilt from scratch for each
				// reply.
				names = new ArrayList<String>();
				List<AbstractCommonData> list = acd.getArrayValue("data");
				AbstractCommonData data = DataConvertFactory.getInstanceEmpty();
				for (AbstractCommonData item : list) {
					// An alias is used only when it is longer than one character: "ab" is shown as
					// is, while a one-letter or null alias falls back to the username.
					if (item.getStringValue("aliasname") != null && item.getStringValue("aliasname").length() > 1) {
						names.add(item.getStringValue("aliasname"));
						// The display name doubles as the key into data, so the adapter can find
						// the full server item by name.
						data.putDataValue(item.getStringValue("aliasname"), item);
					}else {
						names.add(item.getStringValue("username"));
						data.putDataValue(item.getStringValue("username"), item);
					}
				}
				adapter = new FriendListAdapter(FriendListActivity.this, names, data);
				eListView.setAdapter(adapter);
				// Every group is expanded, so all friends are visible without tapping the headers.
				int length = adapter.getGroupCount();
				for (int i = 0; i < length; i++) {
					eListView.expandGroup(i);
				}
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(acd, this);
		// This listener and the side bar below read adapter, which stays null until the first
		// successful reply.
		eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(FriendListActivity.this, PersonDetailActivity.class);
				intent.putExtra("isFriend", true);
				// The positions map back to a display name through the adapter's hash list and
				// then to the stored item, which is turned back into JSON and reaches
				// PersonDetailActivity as "usernum".
				intent.putExtra("usernum", DataConvertFactory.praseNormJson(adapter.data.getDataValue(adapter.assort.getHashList().getValueIndex(groupPosition, childPosition))));
				intent.putExtra("listid", adapter.data.getDataValue(adapter.assort.getHashList().getValueIndex(groupPosition, childPosition)).getStringValue("listid"));
				// The alias can be null when the friend has none.
				intent.putExtra("nickname", adapter.data.getDataValue(adapter.assort.getHashList().getValueIndex(groupPosition, childPosition)).getStringValue("aliasname"));
				startActivity(intent);
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			View layoutView = LayoutInflater.from(FriendListActivity.this).inflate(R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);
			PopupWindow popupWindow;

			@Override
			public void onTouchAssortListener(String str) {
				// indexOfKey gives the group index for the touched side-bar key, or -1 when no
				// friend falls under it; in that case the list does not move.
				int position = adapter.getAssort().getHashList().indexOfKey(str);
				if (position != -1) {
					eListView.setSelectedGroup(position);
				}
			}

			@Override
			public void onTouchAssortUP() {
			}
		});
	}
}
