/*
 * Shows nearby users in a pull-to-refresh list, fetched page by page with the device's last known
 * latitude and longitude. Each resume resets the page counter to 1 and reloads, which replaces the
 * rows. Each pull that returns to its reset state requests the next page, and that page is
 * appended. The counter advances only when a request succeeds. Rows open the person's details by
 * usernum, and the search icon opens the search screen.
 */
package com.zenrelin.cs.nearperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.NearPersonAdapter;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人页面
 */
public class MessageListActivity extends BaseActivity {
	private PullToRefreshListView personList;
	private ImageView searchImg;
	private List<String> nameList = new ArrayList<String>();
	private NearPersonAdapter nearAdapter;
	private ListView messageList;
	public int page = 1;
	private RelativeLayout friendLayout;
	private TextView newNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_person);
	}

	@Override
	public void onResume() {
		// Resetting before the load makes the next request fetch page 1, which clears the
		// adapter's old rows instead of appending to them.
		page = 1;
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "附近的人", true, this);
		loadNearUsers();
	}

	public void initView() {
	}

	@Override
	public void findView() {
		personList = (PullToRefreshListView) findViewById(R.id.near_person_list);
		searchImg = (ImageView) findViewById(R.id.near_person_search);

		nearAdapter = new NearPersonAdapter(this, null);
		personList.setAdapter(nearAdapter);
	}

	@Override
	public void InitUi() {

	}

	public void loadNearUsers() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		try {
			AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
			acd.putStringValue("url", "http://203.0.113.75/index.php/api/Friend/nearuser");
			acd.putDoubleValue("lat", UserDetailUtil.mLocationClient.getLastKnownLocation().getLatitude());
			acd.putDoubleValue("lng", UserDetailUtil.mLocationClient.getLastKnownLocation().getLongitude());
			// The page is captured when the request is built, so the callback knows which page
			// this response answers even if page changes in the meantime.
			final int pageid = page;
			acd.putStringValue("pageid", pageid + "");
			acd.putObjectValue("iservice", new IServiceLogic() {
				@Override
				public AbstractCommonData doSuccess(AbstractCommonData acd) {
					pd.cancel();
					List<AbstractCommonData> list = acd.getArrayValue("data");
					System.out.println(list.size());
					// Only a first-page response discards the existing rows; later pages are
					// appended. For example, page 1 returning 10 rows leaves 10 rows and page = 2;
					// the next pull requests page 2 and adds its rows after those.
					if (pageid == 1) {
						nearAdapter.list.clear();
					}
					System.out.println(list.size());
					nearAdapter.list.addAll(list);
					System.out.println(list.size());
					nearAdapter.notifyDataSetChanged();
					System.out.println(list.size());
					page = pageid + 1;
					return null;
				}

				@Override
				public AbstractCommonData doError(AbstractCommonData acd) {
					pd.cancel();
					return null;
				}
			});
			ServiceController.addService(acd, this);
		} catch (Exception e) {
			pd.cancel();
			Toast.makeText(this, "地址获取异常，请检查设备GPS是否正常", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void addListener() {
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MessageListActivity.this, PersonDetailActivity.class);
				// Click positions run one ahead of the adapter list, so position - 1 picks the
				// tapped row's usernum.
				intent.putExtra("usernum", nearAdapter.list.get(position - 1).getStringValue("usernum"));
				startActivity(intent);
			}
		});
		personList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				if (state.name().equals("RESET"))
					loadNearUsers();
			}
		});
		searchImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageListActivity.this, NearPersonSearchActivity.class);
				startActivity(intent);
			}
		});
	}
}
