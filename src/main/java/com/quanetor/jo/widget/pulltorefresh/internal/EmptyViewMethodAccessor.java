package com.quanetor.jo.widget.pulltorefresh.internal;

import android.view.View;

/**
 * 包装方法调用的一个接口
 */
public interface EmptyViewMethodAccessor {
	/**
	 * 当视图为空或为空时调用。
	 *
	 * @param emptyView - 显示当视图为空。
	 */
	public void setEmptyView(View emptyView);

	/**
	 * 调用实际的AdapterView中的方法设置空视图。
	 *
	 * @param newEmptyView - 空视图
	 */
	public void setEmptyViewInternal(View newEmptyView);

}
