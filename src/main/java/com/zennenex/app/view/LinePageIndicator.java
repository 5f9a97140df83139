/*
 * Draws one 16 dp line per ViewPager page, 6 dp apart and centred, the current page opaque white
 * and the others translucent. setViewPager registers this view as the pager's page change
 * listener. onPageSelected moves the highlight and redraws, and all three page callbacks are
 * passed on to the optional listener from setOnPageChangeListener. setCurrentItem drives the pager
 * directly, so setViewPager has to come before it.
 */
package com.zennenex.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a short line per page of a ViewPager, the current one highlighted. It follows the pager
 * as its page change listener, and a tap on a line selects that page.
 */
public class LinePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;

	private ViewPager.OnPageChangeListener mListener;

	private int mCurrentPage;

	private Paint mPaintSelected;

	private Paint mPaintUnselected;

	private float mLineWidth;

	private float mGapWidth;

	public LinePageIndicator(Context context) {
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLineWidth = ViewUtils.dpToPx(16, getResources());
		mGapWidth = ViewUtils.dpToPx(6, getResources());
		float stroke = ViewUtils.dpToPx(3, getResources());
		mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSelected.setStrokeWidth(stroke);
		mPaintSelected.setColor(0xFFFFFFFF);
		mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintUnselected.setStrokeWidth(stroke);
		mPaintUnselected.setColor(0x66FFFFFF);
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			// Returning zero lets onMeasure size the view to its padding alone and onDraw draw
			// nothing.
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	private float getStartX(int count) {
		// For example, 3 pages need 3×16 + 2×6 = 60 dp, which is centred in the content width.
		float total = count * mLineWidth + (count - 1) * mGapWidth;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		return getPaddingLeft() + (width - total) / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// max(0, count - 1) keeps zero pages from giving a negative gap.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * mLineWidth + Math.max(0, count - 1) * mGapWidth);
		int height = (int) (getPaddingTop() + getPaddingBottom() + mPaintSelected.getStrokeWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float x = getStartX(count);
		// The lines sit on the vertical centre of the content area.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawLine(x, y, x + mLineWidth, y, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
			x += mLineWidth + mGapWidth;
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != null) {
			// Detaches from the previous pager so that it stops driving this view.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		// Takes the pager's current item so the highlight is right without waiting for a page
		// change.
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// If the pager reports this change through onPageSelected, mCurrentPage is set to the same
		// index there as well.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The page count may have changed, so the view is both re-measured and redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
