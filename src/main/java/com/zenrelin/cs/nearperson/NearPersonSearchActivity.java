/*
 * Searches users by a typed keyword and shows the matches in a pull-to-refresh list. Every edit
 * that leaves non-blank text resets the page to 1 and sends a request; blank text instead empties
 * the adapter and hides the clear icon. A first-page response replaces the adapter's list and
 * later pages are appended. The clear icon becomes visible only after a successful response.
 * Tapping a result clears the input, which empties the results through the same text watcher, and
 * then opens that person's details.
 */
package com.zenrelin.cs.nearperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.NearPersonAdapter;

import java.util.List;

public class NearPersonSearchActivity extends BaseActivity {
	private PullToRefreshListView personList;
	public NearPersonAdapter nearPersonAdapter;
	private ImageView deleteInput;
	/**
	 * Next page to request: set to 1 before each new search, and to one past the answered page on
	 * success.
	 */
	public int page = 1;
	private EditText searchInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_person_search);
		nearPersonAdapter = new NearPersonAdapter(this, null, false);
	}

	@Override
	public void onResume() {
		page = 1;
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "", false, this);
	}

	@Override
	public void findView() {
		personList = (PullToRefreshListView) findViewById(R.id.near_search_list);
		searchInput = (EditText) findViewById(R.id.near_search_input);
		deleteInput = (ImageView) findViewById(R.id.near_search_delete);
	}

	@Override
	public void InitUi() {
	}

	@Override
	public void addListener() {
		personList.setAdapter(nearPersonAdapter);
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NearPersonSearchActivity.this, PersonDetailActivity.class);
				intent.putExtra("usernum", nearPersonAdapter.list.get(position - 1).getStringValue("usernum"));
				// Clearing before leaving resets the screen through the text watcher, so coming
				// back shows an empty search.
				searchInput.setText("");
				startActivity(intent);
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("123123");
				// The trimmed length decides. Input of only spaces counts as blank and clears the
				// results, while "a " triggers a search that sends the untrimmed text.
				if (searchInput.getText().toString() != null && searchInput.getText().toString().trim().length() >= 1) {
					page = 1;
					getData();
				} else {
					nearPersonAdapter.setEmpty();
					nearPersonAdapter.notifyDataSetChanged();
					deleteInput.setVisibility(View.INVISIBLE);
				}
			}
		});
		deleteInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}
		});
	}

	public void getData() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", "http://203.0.113.75/index.php/api/Friend/nearuser");
		acd.putStringValue("searchword", searchInput.getText().toString());
		// Captured so the callback can tell a first-page answer, which swaps in the response list,
		// from a later one, which is appended.
		final int pageid = page;
		acd.putStringValue("pageid", pageid + "");
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				List<AbstractCommonData> list = acd.getArrayValue("data");
				if (pageid == 1) {
					// The reference is replaced rather than cleared and refilled, so the adapter
					// holds the response's own list object and later pages are appended to it.
					nearPersonAdapter.list = list;
				} else {
					nearPersonAdapter.list.addAll(list);
				}
				page = pageid + 1;
				nearPersonAdapter.notifyDataSetChanged();
				System.out.println(nearPersonAdapter.list.size());
				deleteInput.setVisibility(View.VISIBLE);
				return null;
			}

			@Override
			public AbstractCommonData doError(AbstractCommonData acd) {
				pd.cancel();
				return null;
			}
		});
		ServiceController.addService(acd, this);
	}

}
