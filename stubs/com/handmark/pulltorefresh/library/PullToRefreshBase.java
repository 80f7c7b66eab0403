// Stand-in for Android-PullToRefresh's base (com.handmark.pulltorefresh.library.PullToRefreshBase): here an interface,
// so that PullToRefreshListView can be a ListView itself.
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {
	enum Mode { PULL_FROM_START, PULL_FROM_END }

	enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

	interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	void setOnPullEventListener(OnPullEventListener<T> listener);
}
