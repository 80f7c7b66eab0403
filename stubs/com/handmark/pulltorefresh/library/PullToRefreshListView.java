// Stand-in for Android-PullToRefresh's list (com.handmark.pulltorefresh.library.PullToRefreshListView): a ListView with one
// header row (position 0); pullUpToRefresh() acts out a pull past the end, ending in State.RESET.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
	private OnPullEventListener<ListView> pullListener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeaderView(new FrameLayout(context), null, false);
	}

	@Override
	public void setOnPullEventListener(OnPullEventListener<ListView> listener) {
		pullListener = listener;
	}

	public void pullUpToRefresh() {
		if (pullListener == null) return;
		// Fires every state at once; the real list follows the drag and resets only after
		// onRefreshComplete.
		for (State s : new State[] { State.PULL_TO_REFRESH, State.RELEASE_TO_REFRESH, State.REFRESHING, State.RESET })
			pullListener.onPullEvent(this, s, Mode.PULL_FROM_END);
	}
}
