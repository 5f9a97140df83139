/*
 * A list screen for favourite tracks with a search box, backed by the track list that
 * `mContext.mTotalMng` keeps under type 1. `findView` wires the views and then either uses the
 * list the manager already holds or loads it on a `DBTask`. Either way the result goes through
 * `setUpInfo`, which builds the `TrackAdapter`, refreshes the empty-state text and starts native
 * ad placement. `processAdLoaded` and `processAdError` share the list and `mHandler`. They strip
 * ad rows (items with a banner type), re-insert them when an ad is ready, and retry every 3
 * seconds until the first ad arrives.
 */
package com.zennenex.app.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.zennenex.app.view.CircularProgressBar;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class FragmentFavoriteHome extends DBFragment implements
		IVoleMusicConstants, IMusicConstant {
	public static final String TAG = FragmentFavoriteHome.class.getSimpleName();
	private MainActivity mContext;
	private EditText mEditSearch;
	private ListView mListViewTrack;
	private CircularProgressBar mProgressBar;
	private TextView mTvNoResult;
	/**
	 * Set only by `setUpInfo`; null until the list has been fetched, which `updateInfo` treats the
	 * same as an empty list.
	 */
	private ArrayList<TrackObject> mListFavoriteObject;

	private TrackAdapter mTrackAdapter;
	private Handler mInputHandler = new Handler();

	private Handler mHandler = new Handler();
	/**
	 * Becomes true once an ad has been inserted; after that a missing ad no longer schedules
	 * retries.
	 */
	private boolean isLoaded;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favorite_home, container,
				false);
	}

	@Override
	public void findView() {
		mContext = (MainActivity) getActivity();
		mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
		mTvNoResult.setTypeface(mContext.mTypefaceNormal);
		mListViewTrack = (ListView) mRootView
				.findViewById(R.id.list_favorite_songs);
		mProgressBar = (CircularProgressBar) mRootView
				.findViewById(R.id.progressBar1);
		mEditSearch = (EditText) mRootView.findViewById(R.id.ed_favorite_search);
		mEditSearch.addTextChangedListener(new TextWatcher() {

			// Last text seen, so repeated callbacks with unchanged text do not restart the delay.
			private String mCurrentMsg = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!s.toString().equals(mCurrentMsg)) {
					// debounce typing before filtering
					mInputHandler.removeCallbacksAndMessages(null);
					mCurrentMsg = s.toString();
					// Filtering runs 100 ms after the last change; each keystroke cancels the
					// pending run, so typing "abc" quickly filters once with "abc".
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
					// Returning false leaves the search action to the default handling as well.
					return false;
				}
				return false;
			}
		});
		// This local shadows the field, which stays null until `setUpInfo` assigns it.
		ArrayList<TrackObject> mListFavoriteObject = mContext.mTotalMng
				.getListTracks(1);
		if (mListFavoriteObject != null) {
			setUpInfo(mListFavoriteObject);
		} else {
			// A null list means the manager has not read type 1 yet, so it is read from cache off
			// the main thread.
			startGetData();
		}
	}

	private void startGetData() {
		DBTask mDBTask = new DBTask(new IDBTaskListener() {

			public ArrayList<TrackObject> mListFavorites;

			@Override
			public void onPreExcute() {
				mTvNoResult.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDoInBackground() {
				// The cache is read first so that `getListTracks(1)` returns the loaded data
				// rather than null.
				mContext.mTotalMng.readCached(mContext, 1);
				mListFavorites = mContext.mTotalMng
						.getListTracks(1);
			}

			@Override
			public void onPostExcute() {
				mProgressBar.setVisibility(View.GONE);
				// May receive null if the read produced nothing; `setUpInfo` then skips the
				// adapter and only shows the empty-state text.
				setUpInfo(mListFavorites);
			}
		});
		mDBTask.execute();
	}

	private void setUpInfo(final ArrayList<TrackObject> mListFavorites) {
		mListFavoriteObject = mListFavorites;
		if (mListFavoriteObject != null) {
			mTrackAdapter = new TrackAdapter(mContext, mListFavoriteObject,
					mContext.mTypefaceBold, mContext.mTypefaceLight,
					mContext.mTrackOptions);
			// Type 1 matches the list type passed to the manager, so the adapter's filter works on
			// the favourites list.
			mTrackAdapter.setTypeFilter(1);
			mListViewTrack.setAdapter(mTrackAdapter);
			mTrackAdapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {

				@Override
				public void onShowMenu(View mView, TrackObject mTrackObject) {
					mContext.showPopupMenu(mView, mTrackObject);
				}

				@Override
				public void onListenTrack(TrackObject mTrackObject) {
					// Playback gets the whole current list, so the queue continues from the tapped
					// track.
					mContext.startPlayingList(mTrackObject,
							mListFavoriteObject);

				}
			});
		}
		updateInfo();
		// Ads are placed only after the adapter exists, so `notifyData` inside it can refresh the
		// view.
		processAdLoaded();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks the empty state when the screen returns, since the list may have changed
		// elsewhere.
		updateInfo();
	}

	private void updateInfo() {
		if (mTvNoResult != null) {
			boolean have = true;
			if (mListFavoriteObject == null || mListFavoriteObject.size() <= 0) {
				have = false;
			}
			mTvNoResult.setVisibility(have ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		// Dropping queued runnables stops pending ad retries and search filters from touching the
		// views after the fragment is gone.
		mInputHandler.removeCallbacksAndMessages(null);
	}

	public void notifyData() {
		if (mTrackAdapter != null) {
			mTrackAdapter.notifyDataSetChanged();
		}
		updateInfo();
	}

	public void processRemoveFav() {
		// With zero tracks, ad rows alone would remain, so they are stripped; otherwise placement
		// is run again for the changed list.
		int numberPlaylist = mContext.mTotalMng.getRealSizeOfPlaylist(1);
		if(numberPlaylist==0){
			processAdError();
		}else{
			processAdLoaded();
		}
		
	}
	public void processAdLoaded() {
		// Called from outside as well, so it must return quietly before `findView` has set the
		// activity.
		if(mContext==null){
			return;
		}
		// Premium users get no ads; the list is only refreshed.
		if (SettingManager.getFullPremium(mContext)) {
			notifyData();
			return;
		}
		// Cancels any pending retry so at most one is queued.
		mHandler.removeCallbacksAndMessages(null);
		if (mListFavoriteObject != null && mListFavoriteObject.size() > 0) {
			// Existing ad rows are removed first so that re-inserting does not duplicate them.
			processAdError();
			NativeAd mNativeAds = NativeAdsMng.getInstance().getNativeAd();
			if (mNativeAds != null && mNativeAds.isAdLoaded()) {
				isLoaded = true;
				mContext.mTotalMng.checkAddNativeAdsToListTrack(mContext,
						1);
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
		if (mListFavoriteObject != null && mListFavoriteObject.size() > 0) {
			for (Iterator<TrackObject> mIterator = mListFavoriteObject
					.iterator(); mIterator.hasNext();) {
				TrackObject mTrackObject = mIterator.next();
				// Any item with a non-empty banner type is an ad row; removal goes through the
				// iterator to avoid a `ConcurrentModificationException` while looping.
				if (!StringUtils.isEmptyString(mTrackObject.getBannerType())) {
					mIterator.remove();
				}
			}
			notifyData();
		}
	}
}
