/*
 * Confirmation dialog: OK closes it and then runs doDelete, while Cancel only closes it.
 */
package com.zenrelin.cs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenrelin.R;

/**
 * 删除确认框，点确定时调用doDelete
 */
public abstract class DeleteDialog extends Dialog {

	public DeleteDialog(Context context) {
		super(context);
	}

	public abstract void doDelete();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_dialog);
		findViewById(R.id.delete_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing first means the dialog is already gone while doDelete runs.
				DeleteDialog.this.cancel();
				doDelete();
			}
		});
		findViewById(R.id.delete_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteDialog.this.cancel();
			}
		});
	}
}
