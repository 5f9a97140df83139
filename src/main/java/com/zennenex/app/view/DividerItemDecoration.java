/*
 * Reserves and paints a divider after every item of a RecyclerView except the last. getItemOffsets
 * makes room to the right when the orientation is 0, or below for any other value, using the
 * drawable's intrinsic size. onDraw paints the drawable into that room for each attached child.
 * Both go through isLastItem, so the space and the painting stay in step.
 */
package com.zennenex.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between the items of a RecyclerView. Orientation 0 is a horizontal
 * list (the divider stands right of each item), 1 a vertical one (below each item).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable mDivider;

	private int mOrientation;

	public DividerItemDecoration(Context mContext, int orientation, Drawable divider) {
		mOrientation = orientation;
		mDivider = divider;
	}

	private boolean isLastItem(View view, RecyclerView parent) {
		RecyclerView.Adapter mAdapter = parent.getAdapter();
		int position = parent.getChildAdapterPosition(view);
		// With no adapter, or with a child that has no adapter position, the item is treated as
		// last and gets no divider. With 5 items, position 4 is the last.
		return mAdapter == null || position == RecyclerView.NO_POSITION || position >= mAdapter.getItemCount() - 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (isLastItem(view, parent)) {
			outRect.set(0, 0, 0, 0);
		} else if (mOrientation == 0) {
			// An intrinsic size of -1, which a drawable reports when it has none, is clamped to 0.
			outRect.set(0, 0, Math.max(0, mDivider.getIntrinsicWidth()), 0);
		} else {
			outRect.set(0, 0, 0, Math.max(0, mDivider.getIntrinsicHeight()));
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0, count = parent.getChildCount(); i < count; i++) {
			View child = parent.getChildAt(i);
			if (isLastItem(child, parent)) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == 0) {
				// The divider starts past the child's margin so that it fills the offset reserved
				// after that margin.
				int left = child.getRight() + params.rightMargin;
				int right = left + Math.max(0, mDivider.getIntrinsicWidth());
				mDivider.setBounds(left, child.getTop(), right, child.getBottom());
			} else {
				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + Math.max(0, mDivider.getIntrinsicHeight());
				mDivider.setBounds(child.getLeft(), top, child.getRight(), bottom);
			}
			mDivider.draw(c);
		}
	}
}
