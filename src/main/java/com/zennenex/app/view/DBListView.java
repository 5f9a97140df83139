package com.zennenex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for the next page when its last row shows, paging is
 * allowed and no page is being added. After a page that failed (the current page did not move
 * on), it asks again only on a scroll, not on a layout pass. setExpand(true) measures every row
 * (for use inside a scroll view).
 */
public class DBListView extends ListView implements AbsListView.OnScrollListener {

	private boolean isExpand;

	private boolean isAllowAddPage;

	private boolean isStartAddingPage;

	private int currentPage = 1;

	private int askedPage;

	private boolean isLayingOut;

	private OnDBListViewListener onDBListViewListener;

	public DBListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public DBListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public DBListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpand) {
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void layoutChildren() {
		isLayingOut = true;
		super.layoutChildren();
		isLayingOut = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& isAllowAddPage && !isStartAddingPage && onDBListViewListener != null
				&& (!isLayingOut || askedPage != currentPage)) {
			askedPage = currentPage;
			isStartAddingPage = true;
			onDBListViewListener.showFooterView();
			onDBListViewListener.onLoadNextPage();
		}
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		requestLayout();
	}

	public void setOnDBListViewListener(OnDBListViewListener onDBListViewListener) {
		this.onDBListViewListener = onDBListViewListener;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setAllowAddPage(boolean isAllowAddPage) {
		this.isAllowAddPage = isAllowAddPage;
	}

	public void setStartAddingPage(boolean isStartAddingPage) {
		this.isStartAddingPage = isStartAddingPage;
	}

	public boolean isStartAddingPage() {
		return isStartAddingPage;
	}

	/**
	 * Back to the first page, no page being added; paging allowed as given.
	 */
	public void onResetData(boolean isAllowAddPage) {
		this.currentPage = 1;
		this.askedPage = 0;
		this.isStartAddingPage = false;
		this.isAllowAddPage = isAllowAddPage;
	}

	public interface OnDBListViewListener {
		void onLoadNextPage();

		void hideFooterView();

		void showFooterView();
	}
}
