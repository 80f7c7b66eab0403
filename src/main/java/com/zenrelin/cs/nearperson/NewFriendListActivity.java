/*
 * Requests the apply list for the current user and shows it in a plain list. The request is sent
 * from addListener, and each successful response builds a new NewFriendAdapter from the response's
 * data array.
 */
package com.zenrelin.cs.nearperson;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.NewFriendAdapter;
import com.zenrelin.cs.util.UserDetailUtil;

public class NewFriendListActivity extends BaseActivity {
	private ListView friendList;
	public NewFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend_list);
	}

	@Override
	public void onResume() {
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "新的朋友", true, this);
	}

	@Override
	public void findView() {
		friendList = (ListView) findViewById(R.id.new_friend_list);
	}

	@Override
	public void InitUi() {

	}

	@Override
	public void addListener() {
		// The request is made here rather than in onResume, so the list is not refetched when the
		// screen resumes.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中");
		pd.show();
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		acd.putStringValue("url", "http://203.0.113.75/index.php/api/Friend/applylist");
		// The current user's token value is sent under the userid key.
		acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
		acd.putObjectValue("iservice", new IServiceLogic() {
			@Override
			public AbstractCommonData doSuccess(AbstractCommonData acd) {
				pd.cancel();
				// A fresh adapter is built and attached for each successful response instead of
				// updating an existing one. On error only the dialog closes, and the list keeps
				// whatever adapter it had, which is none on first load.
				adapter = new NewFriendAdapter(NewFriendListActivity.this, acd.getArrayValue("data"));
				friendList.setAdapter(adapter);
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
