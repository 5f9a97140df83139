/*
 * Builds the equalizer screen in onCreate from one temporary Equalizer: its presets fill the
 * spinner, and each band gets a frequency label and a SeekBar whose progress is the band level
 * minus the lowest level, so progress 0 is the bottom of the range. Releasing a slider or picking
 * a new preset writes every slider's level back as a comma-separated string and sends the update
 * command, while the switch writes only the on/off flag. mSeekBars and mMinLevel are shared by
 * onCreate, selectPreset and saveParams, and both are set in onCreate before any listener can
 * fire.
 */
package com.zennenex.app;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

/**
 * Equalizer settings: on/off, a preset and one slider per band. It only stores them in
 * SettingManager and asks MusicService (".action.UPDATE_EQUALIZER") to apply them. The
 * Equalizer objects made here on the playing session (0 without a player) are short-lived, only
 * to read the presets, bands and the levels a preset gives.
 */
public class EqualizerActivity extends DBFragmentActivity {

	public static final String TAG = EqualizerActivity.class.getSimpleName();

	/**
	 * Also stays 0 when reading the id from the player throws.
	 */
	private int mSessionId;
	/**
	 * Lowest band level from getBandLevelRange, in millibels; slider progress is measured from it.
	 */
	private short mMinLevel;
	/**
	 * One slider per band, indexed by band number.
	 */
	private SeekBar[] mSeekBars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.label_equalizer);

		MediaPlayer mMediaPlayer = MusicDataMng.getInstance().getPlayer();
		if (mMediaPlayer != null) {
			try {
				mSessionId = mMediaPlayer.getAudioSessionId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Equalizer mEqualizer;
		try {
			// Priority 0 on the chosen session; if creation throws, the device offers no equalizer
			// and the screen closes before any view is bound.
			mEqualizer = new Equalizer(0, mSessionId);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.info_equalizer_unsupported);
			finish();
			// Returns so nothing below runs without an Equalizer.
			return;
		}
		SwitchCompat mSwitch = (SwitchCompat) findViewById(R.id.switch_equalizer);
		mSwitch.setTypeface(mTypefaceNormal);
		mSwitch.setChecked(SettingManager.getEqualizer(this));
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is saved before the command, so the service reads the new value.
				SettingManager.setEqualizer(EqualizerActivity.this, isChecked);
				startService(".action.UPDATE_EQUALIZER");
			}
		});

		ArrayList<String> mListPresets = new ArrayList<String>();
		for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
			mListPresets.add(mEqualizer.getPresetName(i));
		}
		Spinner mSpinner = (Spinner) findViewById(R.id.spinner_preset);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mListPresets);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		// The stored preset is an index kept as a string; an index beyond this device's presets
		// leaves the spinner at its first entry.
		int preset = Integer.parseInt(SettingManager.getEqualizerPreset(this));
		if (preset < mListPresets.size()) {
			// false turns off the selection animation.
			mSpinner.setSelection(preset, false);
		}
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// the spinner also reports the stored selection when it is laid out
				if (!String.valueOf(position).equals(SettingManager.getEqualizerPreset(EqualizerActivity.this))) {
					// Picking the preset already stored does nothing, so the slider edits are
					// kept.
					selectPreset((short) position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Band sliders: stored levels when there are any, else the session's current levels.
		short numberBands = mEqualizer.getNumberOfBands();
		// range[0] is the minimum and range[1] the maximum; the slider max is their difference, so
		// -1500 to 1500 gives 0 to 3000.
		short[] range = mEqualizer.getBandLevelRange();
		mMinLevel = range[0];
		// One stored level per band in band order; a blank or missing entry falls back to the
		// session's live level.
		String[] params = SettingManager.getEqualizerParams(this).split(",");
		LinearLayout mLayoutBands = (LinearLayout) findViewById(R.id.layout_bands);
		mSeekBars = new SeekBar[numberBands];
		for (short i = 0; i < numberBands; i++) {
			TextView mTvBand = new TextView(this);
			mTvBand.setTypeface(mTypefaceLight);
			// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz: 60000 becomes 60.
			mTvBand.setText(getString(R.string.format_equalizer_band, mEqualizer.getCenterFreq(i) / 1000));
			mLayoutBands.addView(mTvBand);
			SeekBar mSeekBar = new SeekBar(this);
			mSeekBar.setMax(range[1] - range[0]);
			short level = i < params.length && !StringUtils.isEmptyString(params[i]) ? Short.parseShort(params[i].trim())
					: getBandLevel(mEqualizer, i);
			// A level of -300 with a minimum of -1500 gives progress 1200.
			mSeekBar.setProgress(level - mMinLevel);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Saved only when the finger lifts, so a drag sends one update rather than one
					// per step.
					saveParams();
					startService(".action.UPDATE_EQUALIZER");
				}
			});
			mLayoutBands.addView(mSeekBar);
			mSeekBars[i] = mSeekBar;
		}
		// Released once the screen is built; selectPreset creates its own instance.
		mEqualizer.release();
	}

	/** Stores the preset and the band levels it gives, and shows those levels. */
	private void selectPreset(short preset) {
		// Stored before the levels are read, so the choice is kept even if reading them fails.
		SettingManager.setEqualizerPreset(this, String.valueOf(preset));
		try {
			// A fresh Equalizer is needed because the one from onCreate has been released.
			Equalizer mEqualizer = new Equalizer(0, mSessionId);
			mEqualizer.usePreset(preset);
			for (short i = 0; i < mSeekBars.length; i++) {
				mSeekBars[i].setProgress(getBandLevel(mEqualizer, i) - mMinLevel);
			}
			mEqualizer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after a failure too, saving whatever levels the sliders then show.
		saveParams();
		startService(".action.UPDATE_EQUALIZER");
	}

	/** The level of a band on this session; 0 (flat) when the effect does not report it. */
	private short getBandLevel(Equalizer mEqualizer, short band) {
		try {
			return mEqualizer.getBandLevel(band);
		} catch (Exception e) {
			DBLog.d(TAG, "==========>getBandLevel " + e);
			return 0;
		}
	}

	/**
	 * Adds mMinLevel back to each progress, so 1200 with a minimum of -1500 saves -300; values are
	 * joined with commas in band order.
	 */
	private void saveParams() {
		StringBuilder mParams = new StringBuilder();
		for (int i = 0; i < mSeekBars.length; i++) {
			if (i > 0) {
				mParams.append(",");
			}
			mParams.append(mSeekBars[i].getProgress() + mMinLevel);
		}
		SettingManager.setEqualizerParams(this, mParams.toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once, the same as the Up button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
