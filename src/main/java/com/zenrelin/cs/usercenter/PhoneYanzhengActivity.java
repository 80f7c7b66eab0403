/*
 * Shows a spinner of fixed questions and a button that opens ChangePhoneActivity. onCreate must
 * run findView, InitUi and addListener in that order, because the adapter built in addListener
 * takes the list that InitUi creates.
 */
package com.zenrelin.cs.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.PhoneYanzhengAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhoneYanzhengActivity extends BaseActivity {

	private Spinner questionSpinner;
	private Button yanzhengBtn;
	private List<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_yanzheng);
		findView();
		InitUi();
		addListener();
	}

	@Override
	public void findView() {
		questionSpinner = (Spinner) findViewById(R.id.phone_yanzheng_question);
		yanzhengBtn = (Button) findViewById(R.id.phone_yanzheng_btn);
	}

	@Override
	public void addListener() {
		// list would still be null here if InitUi had not run first.
		PhoneYanzhengAdapter phoneAdapter = new PhoneYanzhengAdapter(this,list);
		questionSpinner.setAdapter(phoneAdapter);
		
		yanzhengBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The spinner's selection is not read before moving on.
				Intent intent = new Intent(PhoneYanzhengActivity.this,ChangePhoneActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void InitUi() {
		// The three question strings are fixed here; none come from the server.
		list = new ArrayList<String>();
		list.add("父亲的姓名叫什么？");
		list.add("父亲的姓名叫什么1？");
		list.add("父亲的姓名叫什么2？");
	}
	
	public void onResume() {
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true, "手机号修改", true,
				this);
	}
}
