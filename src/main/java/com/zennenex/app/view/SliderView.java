package com.zennenex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A 0..100 seek bar. setValue moves it (ignored while the user holds it); the listener hears
 * only the user's drags and taps, with the value where the finger is lifted.
 */
public class SliderView extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	private OnValueChangedListener onValueChangedListener;

	private boolean isTracking;

	public SliderView(Context context) {
		super(context);
		init();
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setMax(100);
		setOnSeekBarChangeListener(this);
	}

	public void setValue(int value) {
		if (!isTracking) {
			setProgress(value);
		}
	}

	public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
		this.onValueChangedListener = onValueChangedListener;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isTracking = false;
		if (onValueChangedListener != null) {
			onValueChangedListener.onValueChanged(getProgress());
		}
	}

	public interface OnValueChangedListener {
		void onValueChanged(int value);
	}
}
