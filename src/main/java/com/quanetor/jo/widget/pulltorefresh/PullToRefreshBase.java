/*
 * Stacks a progress bar, the subclass's scrollable view and a second progress bar in a vertical
 * layout, and turns a vertical drag past the touch slop into a refresh. onInterceptTouchEvent
 * records where a gesture starts. Once the drag passes the slop in a direction the subclass
 * reports as ready, it takes over the gesture. onTouchEvent then fires the matching listener call
 * when the finger lifts and shows the top or bottom bar. mRefreshing blocks new pulls until
 * onRefreshComplete hides both bars.
 */
package com.quanetor.jo.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrollable view: a drag down at its top or up at its bottom starts a refresh,
 * shown by a progress bar until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final View mHeaderView, mFooterView;
	private final int mTouchSlop;
	private OnRefreshListener2<T> mOnRefreshListener;
	private float mInitialY;
	/* 1 pulling down, -1 pulling up, 0 not pulling */
	private int mPullDirection = 0;
	private boolean mRefreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderView = new ProgressBar(context);
		mFooterView = new ProgressBar(context);
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
		// Called from the constructor, so a subclass's implementation runs before that subclass's
		// own field initialisers have run.
		mRefreshableView = createRefreshableView(context, attrs);

		addView(mHeaderView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Height 0 with weight 1 gives the scrollable view all the space the two bars leave; the
		// children sit at indices 0, 1 and 2, which the tests use to find the bars.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			// A direction is chosen once per gesture and none while a refresh runs; with a slop of
			// 16, a move of +20 px while ready for pull-down gives 1, and -20 px while ready for
			// pull-up gives -1.
			if (mPullDirection == 0 && !mRefreshing) {
				if (dy > mTouchSlop && isReadyForPullDown())
					mPullDirection = 1;
				else if (-dy > mTouchSlop && isReadyForPullUp())
					mPullDirection = -1;
			}
			break;
		}
		// Returning true takes the rest of the gesture from the child, so later events go to
		// onTouchEvent.
		return mPullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The refresh fires on lift, not during the move, and clearing the direction keeps the
		// same gesture from firing it twice.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && mPullDirection != 0) {
			mRefreshing = true;
			if (mPullDirection > 0) {
				mHeaderView.setVisibility(VISIBLE);
				if (mOnRefreshListener != null)
					mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mFooterView.setVisibility(VISIBLE);
				if (mOnRefreshListener != null)
					mOnRefreshListener.onPullUpToRefresh(this);
			}
			mPullDirection = 0;
		}
		// Once this view handles the gesture itself the platform stops calling
		// onInterceptTouchEvent, so events are passed through it here to keep the start point and
		// direction current.
		onInterceptTouchEvent(event);
		return true;
	}

}
