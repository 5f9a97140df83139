/*
 * A history screen of played tracks with search and a delete-all button, backed by the track list
 * that `mContext.mTotalMng` keeps under type 2. `findView` wires the views and uses the manager's
 * list if present, or else reads it from cache on a `DBTask`. The list then passes to `setUpInfo`,
 * which builds the `TrackAdapter`, updates the empty text and delete button, and starts native ad
 * placement. `processAdLoaded` and `processAdError` share the list and `mHandler`. They remove ad
 * rows (items with a banner type), insert them again once an ad has loaded, and retry every 3
 * seconds until the first ad is shown. Clearing history re-runs `setUpInfo` with the manager's
 * emptied list.
 */
package com.zennenex.app.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.zennenex.app.MainActivity;
import com.zennenex.app.R;
import com.zennenex.app.adapter.TrackAdapter;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.playerservice.IMusicConstant;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class FragmentHistoryHome extends DBFragment implements
		IVoleMusicConstants, IMusicConstant, View.OnClickListener {
	public static final String TAG = FragmentHistoryHome.class.getSimpleName();
	private MainActivity mContext;
	private ListView mListViewHistory;
	private EditText mEditSearch;
	private TrackAdapter mTrackAdapter;
	private FloatingActionButton mBtnDeleteHistory;
	/**
	 * Null until `setUpInfo` runs; null and empty both count as "no history".
	 */
	private ArrayList<TrackObject> mListHistoryObject;
	private TextView mTvNoResult;
	private Handler mInputHandler = new Handler();
	private Handler mHandler = new Handler();
	/**
	 * Set when an ad is first inserted; from then on a missing ad does not schedule further
	 * retries.
	 */
	private boolean isLoaded;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history_home, container,
				false);
	}

	@Override
	public void findView() {
		mContext = (MainActivity) getActivity();
		mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
		mTvNoResult.setTypeface(mContext.mTypefaceNormal);
		mListViewHistory = (ListView) mRootView
				.findViewById(R.id.list_history_songs);
		mBtnDeleteHistory = (FloatingActionButton) mRootView
				.findViewById(R.id.btn_history_delete);
		mBtnDeleteHistory.setOnClickListener(this);
		mEditSearch = (EditText) mRootView.findViewById(R.id.ed_history_search);
		mEditSearch.addTextChangedListener(new TextWatcher() {

			// Holds the last text handled, so callbacks that bring no real change are ignored.
			private String mCurrentMsg = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!s.toString().equals(mCurrentMsg)) {
					// debounce typing before filtering
					mInputHandler.removeCallbacksAndMessages(null);
					mCurrentMsg = s.toString();
					// Waits 100 ms after the last keystroke; each new change cancels the previous
					// pending filter.
					mInputHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mTrackAdapter != null) {
								mTrackAdapter.getFilter().filter(
										mCurrentMsg.toLowerCase(Locale.US));
							}
						}
					}, 100);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					ApplicationUtils.hiddenVirtualKeyboard(mContext, mEditSearch);
					String data = mEditSearch.getText().toString();
					if (mTrackAdapter != null) {
						mTrackAdapter.getFilter().filter(
								data.toLowerCase(Locale.US));
					}
					mEditSearch.setText("");

					// False lets the editor's default action handling run too.
					return false;
				}
				return false;
			}
		});
		// A local that shadows the field; the field is assigned only in `setUpInfo`.
		ArrayList<TrackObject> mListHistoryObject = mContext.mTotalMng
				.getListTracks(2);
		if (mListHistoryObject != null) {
			setUpInfo(mListHistoryObject);
		} else {
			// Null means type 2 has not been read yet, so it is loaded in the background.
			startGetData();
		}
	}

	private void startGetData() {
		// Makes sure a folder named after the package exists in external storage before the
		// background read; `mkdirs` runs only when it is absent.
		File mFileCache = new File(Environment.getExternalStorageDirectory(),
				mContext.getPackageName());
		if (!mFileCache.exists()) {
			mFileCache.mkdirs();
		}
		DBTask mDBTask = new DBTask(new IDBTaskListener() {

			public ArrayList<TrackObject> mListHistory;

			@Override
			public void onPreExcute() {
				mTvNoResult.setVisibility(View.GONE);
			}

			@Override
			public void onDoInBackground() {
				// Reading the cache must come before `getListTracks(2)`, which otherwise may still
				// return null.
				mContext.mTotalMng.readCached(mContext, 2);
				mListHistory = mContext.mTotalMng.getListTracks(2);
			}

			@Override
			public void onPostExcute() {
				// No progress bar is used here; a null result only leaves the empty state shown.
				setUpInfo(mListHistory);
			}
		});
		mDBTask.execute();
	}

	private void setUpInfo(final ArrayList<TrackObject> mListHistory) {
		mListHistoryObject = mListHistory;
		if (mListHistoryObject != null) {
			mTrackAdapter = new TrackAdapter(mContext, mListHistory,
					mContext.mTypefaceBold, mContext.mTypefaceLight,
					mContext.mTrackOptions);
			// Type 2 ties the adapter's filter to the history list.
			mTrackAdapter.setTypeFilter(2);
			mListViewHistory.setAdapter(mTrackAdapter);
			mTrackAdapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {

				@Override
				public void onShowMenu(View mView, TrackObject mTrackObject) {
					mContext.showPopupMenu(mView, mTrackObject);
				}

				@Override
				public void onListenTrack(TrackObject mTrackObject) {
					// The full history list becomes the play queue, starting at the tapped track.
					mContext.startPlayingList(mTrackObject, mListHistoryObject);
				}
			});
		}
		updateInfo();
		// Runs after the adapter is set so the ad rows it adds are shown by `notifyData`.
		processAdLoaded();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateInfo();
	}

	private void updateInfo() {
		// Both views come from `findView`, so before it runs there is nothing to update.
		if (mTvNoResult == null || mBtnDeleteHistory == null) {
			return;
		}
		boolean have = true;
		if (mListHistoryObject == null || mListHistoryObject.size() <= 0) {
			have = false;
		}
		mTvNoResult.setVisibility(have ? View.GONE : View.VISIBLE);
		// The delete button shows only when there is history to delete, the opposite of the
		// empty-state text.
		mBtnDeleteHistory.setVisibility(have ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		// Clears queued ad retries and search filters so none run after the fragment is destroyed.
		mInputHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_history_delete:
			mContext.showFullDialog(R.string.title_warning,
					R.string.info_delete_song_history, R.string.title_yes,
					R.string.title_no, new IDBCallback() {
						@Override
						public void onAction() {
							// Runs only after the user confirms; the list is then fetched again
							// and the adapter rebuilt so the screen reflects the cleared data.
							mContext.mTotalMng.clearAllData(mContext,
									2);
							setUpInfo(mContext.mTotalMng
									.getListTracks(2));
						}
					});
			break;

		default:
			break;
		}
	}

	public void notifyData() {
		if (mTrackAdapter != null) {
			mTrackAdapter.notifyDataSetChanged();
		}
		updateInfo();
	}

	public void processAdLoaded() {
		// May be called from outside before `findView`; without an activity there is nothing to
		// do.
		if(mContext==null){
			return;
		}
		// No ads for premium users; just refresh.
		if (SettingManager.getFullPremium(mContext)) {
			notifyData();
			return;
		}
		// Any earlier retry is cancelled so only one stays pending.
		mHandler.removeCallbacksAndMessages(null);
		if (mListHistoryObject != null && mListHistoryObject.size() > 0) {
			// Old ad rows are stripped first so insertion does not duplicate them.
			processAdError();
			NativeAd mNativeAds = NativeAdsMng.getInstance().getNativeAd();
			if (mNativeAds != null && mNativeAds.isAdLoaded()) {
				isLoaded = true;
				// The manager inserts ads into its type 2 list; the refresh at the end of this
				// method then shows them.
				mContext.mTotalMng.checkAddNativeAdsToListTrack(mContext,
						2);
			} else if (!isLoaded) {
				// retry until the native ad is ready
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						processAdLoaded();
					}
				}, 3000);
			}
		}
		notifyData();
	}

	public void processAdError() {
		if (mListHistoryObject != null && mListHistoryObject.size() > 0) {
			for (Iterator<TrackObject> mIterator = mListHistoryObject
					.iterator(); mIterator.hasNext();) {
				TrackObject mTrackObject = mIterator.next();
				// A non-empty banner type marks an ad row; `Iterator.remove` allows deleting while
				// looping without `ConcurrentModificationException`.
				if (!StringUtils.isEmptyString(mTrackObject.getBannerType())) {
					mIterator.remove();
				}
			}
			notifyData();
		}
	}

}
