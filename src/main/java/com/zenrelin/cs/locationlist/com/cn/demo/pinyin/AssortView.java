/*
 * Vertical index bar for A to Z and "#", drawn as equal cells that fill the view's height. Touches
 * map the finger's y position to a cell and report each new letter once through
 * OnTouchAssortListener. Lifting the finger or a cancelled gesture clears the highlight and calls
 * onTouchAssortUP.
 */
package com.zenrelin.cs.locationlist.com.cn.demo.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 右侧的A-Z字母索引条
 */
public class AssortView extends Button {

	public interface OnTouchAssortListener {
		public void onTouchAssortListener(String str);

		public void onTouchAssortUP();
	}

	private String[] assort = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private Paint paint = new Paint();
	/**
	 * -1 means nothing is highlighted; otherwise it is the index of the cell last reported.
	 */
	private int selectIndex = -1;
	private OnTouchAssortListener onTouch;

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// With a height of 540, each of the 27 cells is 20 px tall.
		float interval = (float) getHeight() / assort.length;
		paint.setAntiAlias(true);
		// Text is 70% of a cell: 14 px for 20 px cells.
		paint.setTextSize(interval * 0.7f);
		for (int i = 0; i < assort.length; i++) {
			paint.setColor(i == selectIndex ? Color.parseColor("#FB5B1C") : Color.parseColor("#666666"));
			float x = width / 2 - paint.measureText(assort[i]) / 2;
			// The baseline sits 0.2 of a cell above the cell's bottom: 16 px for letter 0 when
			// cells are 20 px.
			canvas.drawText(assort[i], x, interval * (i + 1) - interval * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// At y 100 of a height of 540: 100 / 540 * 27 = 5, which is "F".
		int index = (int) (event.getY() / getHeight() * assort.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			selectIndex = -1;
			// A listener must be set before the first touch; it is called without a null check.
			onTouch.onTouchAssortUP();
		} else if (index >= 0 && index < assort.length && index != selectIndex) {
			selectIndex = index;
			onTouch.onTouchAssortListener(assort[index]);
		}
		invalidate();
		// Always consuming the event keeps the move and up events coming to this view.
		return true;
	}
}
