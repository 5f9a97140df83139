/*
 * Lets the user pick a country from a list and finishes once one is chosen. onCreate uses the
 * country list already held by TotalDataManager when it is non-empty; otherwise startGetData loads
 * it on a background task behind a progress dialog and then calls setUpInfo. setUpInfo binds the
 * adapter, scrolls to the country whose code matches the one saved in SettingManager, and on a tap
 * saves the new code, marks it selected and closes.
 */
package com.zennenex.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zennenex.app.adapter.CountryAdapter;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.object.CountryObject;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.abtractclass.fragment.IDBFragmentConstants;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;

import java.util.ArrayList;

public class CountryActivity extends DBFragmentActivity implements IVoleMusicConstants, IDBFragmentConstants,
		View.OnClickListener {

	public static final String TAG = CountryActivity.class.getSimpleName();

	private ListView mListViewCountry;
	private DisplayImageOptions mCountryOptions;
	private ArrayList<CountryObject> mListCountryObjects;
	private CountryAdapter mCountryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);

		mListViewCountry = (ListView) findViewById(R.id.list_country);
		TextView mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mTypefaceNormal);

		// Row images show circle_grey while loading and are cached in memory and on disk, so
		// reopening the list avoids fetching them again.
		mCountryOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.circle_grey).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		mListCountryObjects = TotalDataManager.getInstance().getListCountryObjects();
		if (mListCountryObjects != null && mListCountryObjects.size() > 0) {
			setUpInfo();
		} else {
			startGetData();
		}

	}

	private void setUpInfo() {
		mCountryAdapter = new CountryAdapter(this, mListCountryObjects, mCountryOptions, mTypefaceNormal);
		mListViewCountry.setAdapter(mCountryAdapter);
		mCountryAdapter.setOnCountryListener(new CountryAdapter.OnCountryListener() {

			@Override
			public void onItemClickListener(CountryObject mCountryObject) {
				// Persists the chosen code so the next setUpInfo scrolls to it, then updates the
				// shared selection and redraws the rows before closing.
				SettingManager.setKeyCountry(CountryActivity.this, mCountryObject.getCode());
				TotalDataManager.getInstance().selectCountry(mCountryObject);
				mCountryAdapter.notifyDataSetChanged();
				backToHome();
			}
		});
		// Stops at the first country whose code matches the saved one, ignoring case; if none
		// match, the list keeps its top position.
		for (final CountryObject mCountryObject : mListCountryObjects) {
			if (mCountryObject.getCode().equalsIgnoreCase(SettingManager.getKeyCountry(this))) {
				final int index = mListCountryObjects.indexOf(mCountryObject);
				// The selection is posted so it runs after the list has handled the adapter just
				// set.
				mListViewCountry.post(new Runnable() {

					@Override
					public void run() {
						mListViewCountry.setSelection(index);
					}
				});
				break;
			}
		}
	}

	private void startGetData() {
		DBTask mDBTask = new DBTask(new IDBTaskListener() {

			@Override
			public void onPreExcute() {
				showProgressDialog();
			}

			@Override
			public void onDoInBackground() {
				// Runs off the main thread; the list is read back into the field so the later
				// setUpInfo on the main thread can bind it.
				mTotalMng.readDataCountry(CountryActivity.this);
				mListCountryObjects = mTotalMng.getListCountryObjects();
			}

			@Override
			public void onPostExcute() {
				dimissProgressDialog();
				setUpInfo();

			}
		});
		mDBTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed by returning true, so the default handling does not run and the
		// activity finishes itself instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			backToHome();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void backToHome() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCountryOptions = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			backToHome();
			break;
		default:
			break;
		}
	}

}
