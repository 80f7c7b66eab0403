/*
 * Shows HTML passed in the intent's content extra in a WebView, after putting
 * ServiceController.serverUrl's result in front of every src=" attribute.
 */
package com.zenrelin;

import android.os.Bundle;
import android.webkit.WebView;

import com.bravinex.android.libs.service.ServiceController;
import com.zenrelin.cs.BaseActivity;

public class ContentActivity extends BaseActivity {
	
	public WebView wb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		
		onResume(R.id.bNew,R.id.menu_title_id, true, "广告介绍", true, this);
	}

	@Override
	public void findView() {
		wb = (WebView)findViewById(R.id.content_webview);
	}

	@Override
	public void InitUi() {
		String content = getIntent().getStringExtra("content");
		// For example, <img src="/a.png"> becomes src=" followed by serverUrl's result and then
		// /a.png. The intent must carry the content extra, since the text is used without a null
		// check.
		content = content.replaceAll("src=\"", "src=\"" + ServiceController.serverUrl("http://203.0.113.20"));
		wb.loadDataWithBaseURL("about:blank",content, "text/html", "utf-8", null);
		
	}

	@Override
	public void addListener() {

	}
	
}
