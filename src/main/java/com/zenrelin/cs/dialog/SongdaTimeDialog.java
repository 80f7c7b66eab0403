/*
 * Delivery-time picker dialog for QuerenDingdanActivity. It shows a list of times; tapping one
 * writes it into the activity's songdaTime field and closes the dialog. The time argument is only
 * passed to SongdaTimeListAdapter along with the list.
 */
package com.zenrelin.cs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrelin.R;
import com.zenrelin.cs.QuerenDingdanActivity;
import com.zenrelin.cs.adapter.listview.SongdaTimeListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SongdaTimeDialog extends Dialog {
	public ListView timeList;
	private QuerenDingdanActivity context = null;
	private List<String> list = new ArrayList<String>();
	private String time = null;
	/**
	 * Defaults to seven half-hour slots from 11:00 to 14:00. The context must be a
	 * QuerenDingdanActivity, or the cast throws ClassCastException.
	 */
	public SongdaTimeDialog(Context context,String time) {
		super(context, R.style.myDialogTheme);
		this.context = (QuerenDingdanActivity)context;
		list.add("11:00");
		list.add("11:30");
		list.add("12:00");
		list.add("12:30");
		list.add("13:00");
		list.add("13:30");
		list.add("14:00");
		this.time = time;
	}
	
	public SongdaTimeDialog(Context context, List<String> list, String time) {
		super(context, R.style.myDialogTheme);
		this.context = (QuerenDingdanActivity)context;
		// A null list becomes an empty one, so the dialog opens with no rows instead of failing
		// when the adapter reads it.
		this.list = list == null ? new ArrayList<String>() : list;
		this.time = time;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan_time_dialog);
		setTitle("选择送达时间");
		timeList = (ListView)findViewById(R.id.dingda_time_dialog_list);
		SongdaTimeListAdapter songAdapter = new SongdaTimeListAdapter(context, this, list,time);
		timeList.setAdapter(songAdapter);
		timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads from this dialog's own list, the same one given to the adapter, so
				// position maps to the row that was shown.
				context.songdaTime.setText(list.get(position));
				SongdaTimeDialog.this.cancel();
			}
		});
	}
}
