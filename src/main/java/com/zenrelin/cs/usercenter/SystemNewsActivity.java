/*
 * Lists system messages and, on a tap, opens NewsDetailActivity with the tapped row's position as
 * the "index" extra.
 */
package com.zenrelin.cs.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.NewsDetailActivity;
import com.zenrelin.cs.adapter.listview.SystemNewsAdapter;

public class SystemNewsActivity extends BaseActivity {

	private ListView sysNewsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_news);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title button and text ids are passed along with the title string and this activity.
		onResume(R.id.bNew,
				R.id.menu_title_id, true, "系统消息", true,
				this);
	}
	
	@Override
	public void findView() {
		sysNewsList = (ListView) findViewById(R.id.system_news_list);
	}

	@Override
	public void InitUi() {
		
	}

	@Override
	public void addListener() {
		// The adapter is given only the context, and InitUi adds nothing to the list.
		SystemNewsAdapter sysNewsAdapter = new SystemNewsAdapter(this);
		sysNewsList.setAdapter(sysNewsAdapter);
		
		sysNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SystemNewsActivity.this,NewsDetailActivity.class);
				// position is zero-based, so tapping the first row sends index 0.
				intent.putExtra("index", position);
				startActivity(intent);
			}
			
		});
	}

}
