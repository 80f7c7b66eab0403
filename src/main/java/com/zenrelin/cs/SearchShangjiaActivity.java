/*
 * Shows a static search screen whose only behaviour is a back button that closes it.
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenrelin.R;

public class SearchShangjiaActivity extends Activity
{
	//控件
	private Button bNew; // 返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shangjia);
		findView();
		addListener();
	}
	private void findView(){
		bNew=(Button) findViewById(R.id.bNew);
	}
	private void addListener(){
		// Closes the screen without setting a result, returning to whatever started it.
		bNew.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
