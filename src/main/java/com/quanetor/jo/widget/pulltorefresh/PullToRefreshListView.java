/*
 * Pull-to-refresh ListView that tells the base class when a pull may start: down only at the
 * list's top, up only at its bottom.
 */
package com.quanetor.jo.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		View first = listView.getChildAt(0);
		// An empty list counts as ready; otherwise item 0 must be visible with its top at or below
		// the top padding, e.g. top 0 with padding 0 passes and top -5 fails.
		return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		// With no children the index is -1, which gives null.
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return last == null || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}

}
