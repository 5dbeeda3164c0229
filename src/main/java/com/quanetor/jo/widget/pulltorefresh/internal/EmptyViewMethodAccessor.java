package com.quanetor.jo.widget.pulltorefresh.internal;

import android.view.View;

/**
 * An interface that wraps the calls that set the empty view
 */
public interface EmptyViewMethodAccessor {
	/**
	 * Sets the view to show when the list is empty.
	 *
	 * @param emptyView - the view to show when the list is empty
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls the actual AdapterView's method to set the empty view.
	 *
	 * @param newEmptyView - the empty view
	 */
	public void setEmptyViewInternal(View newEmptyView);

}
