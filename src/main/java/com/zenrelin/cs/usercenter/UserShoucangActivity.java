/*
 * Shows the user's collection list fetched from the server and lets the user switch into an edit
 * mode where rows can be marked and deleted, one server request per marked row. InitUi queues the
 * list request and sets edit-mode visibility. The request's success callback builds
 * UserShoucangListAdapter, whose list and radioMap the click handlers then read and change. The
 * activity shares isEdit, isRadio and imgList with the adapter through public fields. findView
 * must run before InitUi and addListener, since both use the views it assigns.
 */
package com.zenrelin.cs.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.CaixiDetailActivity;
import com.zenrelin.cs.adapter.listview.UserShoucangListAdapter;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserShoucangActivity extends BaseActivity {
	private ListView shoucangList;
	private Button deleteBtn;
	/**
	 * isEdit decides whether the selection markers and the bottom delete bar show; isRadio holds
	 * the current select-all toggle state.
	 */
	public boolean isEdit = false, isRadio = false;
	private TextView titleRight;
	public ImageView selectAllRadio;
	private RelativeLayout bottomLayout;
	public List<String> nameList;
	/**
	 * Marker views whose visibility and background the handlers change; the select-all handler
	 * pairs index i here with radioMap key i.
	 */
	public List<ImageView> imgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_shoucang);
		imgList = new ArrayList<ImageView>();
		nameList = new ArrayList<String>();
		nameList.add("老秦人四喜丸子");
		nameList.add("新辣道鱼火锅");
		nameList.add("老秦人四喜丸子");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes the title-bar view ids, the title text and this activity to the BaseActivity
		// overload.
		onResume(R.id.bNew, R.id.menu_title_id, true, "我的收藏", true,
				UserShoucangActivity.this);
	}

	@Override
	public void findView() {
		deleteBtn = (Button) findViewById(R.id.user_shoucang_delete);
		titleRight = (TextView) findViewById(R.id.menu_title_right);
		selectAllRadio = (ImageView) findViewById(R.id.user_shoucang_selectall);
		bottomLayout = (RelativeLayout) findViewById(R.id.user_shoucang_bottom);
		shoucangList = (ListView) findViewById(R.id.user_shoucang_list);
	}

	/**
	 * Stays null until the collection request succeeds; the delete handler returns early while it
	 * is null.
	 */
	public UserShoucangListAdapter shoucangListAdapter;

	@Override
	public void InitUi() {
		// The dialog is cancelled in both doSuccess and doError, so it closes whichever way the
		// request ends.
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url",
				"http://203.0.113.10/api/User/mycollection");
		acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		// The callback is stored under the key "iservice" next to the url and userid values that
		// ServiceController receives.
		acd.putObjectValue("iservice", new IServiceLogic() {

			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				shoucangListAdapter = new UserShoucangListAdapter(
						UserShoucangActivity.this, acd.getArrayValue("data"));
				shoucangList.setAdapter(shoucangListAdapter);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(acd, UserShoucangActivity.this);

		// This runs right after the request is queued, not after the response, so it only affects
		// markers already in imgList.
		if (isEdit) {
			titleRight.setText("完成");
			bottomLayout.setVisibility(View.VISIBLE);
			for (ImageView radio : imgList) {
				radio.setVisibility(View.VISIBLE);
			}
		} else {
			for (ImageView view : imgList) {
				view.setVisibility(View.GONE);
			}
			titleRight.setText("编辑");
			bottomLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void addListener() {
		shoucangList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(UserShoucangActivity.this,
						CaixiDetailActivity.class);
				intent.putExtra("title_name", "老秦人");
				// Position indexes the adapter list directly, so row order on screen must match
				// list order.
				intent.putExtra("foodId", shoucangListAdapter.list.get(position)
						.getStringValue("id"));
				startActivity(intent);
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shoucangListAdapter == null) {
					return;
				}
				// Marked rows are collected first so that later removals can't shift indices
				// mid-scan; with four rows and radioMap {1:true, 3:true}, removeList holds rows 1
				// and 3.
				final List<AbstractCommonData> removeList = new ArrayList<AbstractCommonData>();
				for (int i = 0; i < shoucangListAdapter.list.size(); i++) {
					if (Boolean.TRUE.equals(shoucangListAdapter.radioMap.get(i))) {
						removeList.add(shoucangListAdapter.list.get(i));
					}
				}
				// Each marked row gets its own dialog and request, and each completes on its own.
				for (final AbstractCommonData s : removeList) {
					final ProgressDialog pd = new ProgressDialog(
							UserShoucangActivity.this);
					pd.setMessage("加载中");
					pd.show();
					AbstractCommonData acd = DataConvertFactory
							.getInstanceEmpty();
					acd.putStringValue("url",
							"http://203.0.113.10/index.php/api/Index/delfood");
					acd.putStringValue("foodid",s.getStringValue("id"));
					acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
					acd.putObjectValue("iservice", new IServiceLogic() {

						@Override
						public AbstractCommonData doSuccess(
								AbstractCommonData acd) {
							pd.cancel();
							// each row leaves the list once the server has deleted it
							shoucangListAdapter.list.remove(s);
							// Keys in radioMap are row indices, so they are cleared once rows
							// shift after a removal.
							shoucangListAdapter.radioMap = new HashMap<Integer, Boolean>();
							shoucangListAdapter.notifyDataSetChanged();
							imgList = new ArrayList<ImageView>();
							return null;
						}

						@Override
						public AbstractCommonData doError(AbstractCommonData acd) {
							pd.cancel();
							return null;
						}
					});
					ServiceController.addService(acd, UserShoucangActivity.this);
				}
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips between edit and normal mode; INVISIBLE keeps the bottom bar's
				// space in the layout, unlike GONE for the markers.
				isEdit = !isEdit;
				if (isEdit) {
					titleRight.setText("完成");
					for (ImageView radio : imgList) {
						radio.setVisibility(View.VISIBLE);
						System.out.println(radio.getWidth());
					}
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					for (ImageView view : imgList) {
						view.setVisibility(View.GONE);
					}
					bottomLayout.setVisibility(View.INVISIBLE);
					titleRight.setText("编辑");
				}
			}
		});
		selectAllRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips isRadio and writes the same value into radioMap keys 0 to
				// imgList.size()-1 and their markers; when isRadio becomes true every entry is set
				// false and the unradio drawable shows.
				isRadio = !isRadio;
				if (isRadio) {
					selectAllRadio.setBackgroundResource(R.drawable.unradio);
					for (int i = 0; i < imgList.size(); i++) {
						shoucangListAdapter.radioMap.put(i, false);
						imgList.get(i).setBackgroundResource(R.drawable.unradio);
					}
				} else {
					selectAllRadio.setBackgroundResource(R.drawable.radio);
					for (int i = 0; i < imgList.size(); i++) {
						shoucangListAdapter.radioMap.put(i, true);
						imgList.get(i).setBackgroundResource(R.drawable.radio);
					}
				}
			}
		});
	}

}
