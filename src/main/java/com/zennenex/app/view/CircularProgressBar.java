/*
 * Draws an indeterminate spinner: a 270° arc in a 3 dp round-capped stroke, coloured with the
 * theme's colorAccent or a fixed fallback colour. The arc turns once every TIME_PER_TURN ms.
 * onDraw works out the angle from uptime and asks for the next animation frame itself, so the ring
 * keeps turning for as long as the view is drawn.
 */
package com.zennenex.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zennenex.app.R;

/**
 * Indeterminate progress: a ring with a gap that spins while the view is shown.
 */
public class CircularProgressBar extends View {

	private static final long TIME_PER_TURN = 1000;

	private Paint mPaint;

	private RectF mRect = new RectF();

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(ViewUtils.dpToPx(3, getResources()));
		TypedValue mValue = new TypedValue();
		boolean hasAccent = context.getTheme().resolveAttribute(R.attr.colorAccent, mValue, true);
		mPaint.setColor(hasAccent ? mValue.data : 0xFF2196F3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = ViewUtils.dpToPx(40, getResources());
		// The view prefers a 40 dp square; resolveSize lets an exact or smaller parent spec
		// override it.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mPaint.getStrokeWidth();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The stroke is centred on the arc's path, so a full stroke width comes off the diameter
		// to keep it inside. For example, a 120 px box with a 9 px stroke gives a 111 px circle
		// inset 4.5 px on each side.
		float diameter = Math.min(width, height) - stroke;
		if (diameter <= 0) {
			return;
		}
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		mRect.set(left, top, left + diameter, top + diameter);
		// For example, an uptime of 12250 ms leaves 250 ms into the turn, which is 90°.
		float angle = (SystemClock.uptimeMillis() % TIME_PER_TURN) * 360f / TIME_PER_TURN;
		canvas.drawArc(mRect, angle, 270, false, mPaint);
		ViewCompat.postInvalidateOnAnimation(this);
	}
}
