package com.zennenex.app.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout whose pull starts only when its OnDBSwipeListener allows the drag.
 */
public class DBSwipeToRefresh extends SwipeRefreshLayout {

	private OnDBSwipeListener onDBSwipeListener;

	public DBSwipeToRefresh(Context context) {
		super(context);
	}

	public DBSwipeToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDBSwipeListener(OnDBSwipeListener onDBSwipeListener) {
		this.onDBSwipeListener = onDBSwipeListener;
	}

	/**
	 * The layout starts a pull only when the content cannot scroll up.
	 */
	@Override
	public boolean canChildScrollUp() {
		if (onDBSwipeListener != null) {
			return !onDBSwipeListener.isAllowDrag();
		}
		return super.canChildScrollUp();
	}

	public interface OnDBSwipeListener {
		boolean isAllowDrag();
	}
}
