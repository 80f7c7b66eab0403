/*
 * Shows one system message: the index extra, default 0, picks an entry from
 * UserDetailUtil.sysNewsList, and that entry's content, title and createtime values fill three
 * text views. InitUi reads the views, so findView must run before it.
 */
package com.zenrelin.cs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bravinex.commondata.AbstractCommonData;
import com.zenrelin.R;
import com.zenrelin.cs.util.UserDetailUtil;

public class NewsDetailActivity extends BaseActivity {
	private TextView newsContent;
	private TextView title;
	private TextView time;
	private AbstractCommonData acd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
	}

	public void onResume() {
		super.onResume();
		// Passes this screen's view ids and the title text 系统消息 to the base class helper each time
		// the screen resumes.
		onResume(R.id.bNew,
				R.id.menu_title_id, true, "系统消息", true, this);
	}

	@Override
	public void findView() {
		newsContent = (TextView) findViewById(R.id.system_news_detail_content);
		title = (TextView) findViewById(R.id.news_detail_title);
		time = (TextView) findViewById(R.id.news_detail_time);
	}

	@Override
	public void InitUi() {
		Intent intent = getIntent();
		acd = UserDetailUtil
				.sysNewsList.get(intent
						.getIntExtra("index", 0));
		// Only the body text goes through UserDetailUtil.ToSBC; title and time are shown as
		// stored.
		newsContent.setText(UserDetailUtil.ToSBC(acd
				.getStringValue("content")));
		title.setText(acd.getStringValue("title"));
		time.setText(acd.getStringValue("createtime"));
	}

	@Override
	public void addListener() {

	}
}
