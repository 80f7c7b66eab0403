/*
 * Spinner adapter for security questions, using the same row layout and behavior as
 * AddDizhiListAdapter.
 */
package com.zenrelin.cs.adapter.listview;

import android.content.Context;

import java.util.List;

/**
 * 密保问题下拉框
 */
public class PhoneYanzhengAdapter extends AddDizhiListAdapter {
	public PhoneYanzhengAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
