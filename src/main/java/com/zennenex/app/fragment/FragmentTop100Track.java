/*
 * Shows the activity manager's top track list in a DBListView through a TrackAdapter, or a
 * no-result label when that list is null or empty. Entries with a banner type are ad slots. While
 * no native ad is loaded they are taken out of the shown list and kept with their positions;
 * processAdLoaded later puts them back at those positions, or processAdError drops them for good.
 * Each of those ends with notifyData.
 */
package com.zennenex.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zennenex.app.MainActivity;
import com.zennenex.app.R;
import com.zennenex.app.adapter.TrackAdapter;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.object.AdTrackObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;
import com.zennenex.app.view.DBListView;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentTop100Track extends DBFragment implements IVoleMusicConstants, View.OnClickListener {
	public static final String TAG = FragmentTop100Track.class.getSimpleName();
	private MainActivity mContext;
	private DisplayImageOptions mImgTrackOptions;
	private DBListView mListViewSongs;
	private TextView mTvNoResult;
	/**
	 * Shared by reference with mTrackAdapter, so every edit needs notifyData to show.
	 */
	private ArrayList<TrackObject> mListTrackObjects;
	private TrackAdapter mTrackAdapter;
	private TextView mTvHeader;
	/**
	 * Banner entries removed in setUpInfo, each with its index before removal, stored in ascending
	 * index order.
	 */
	private ArrayList<AdTrackObject> listAdTrackObjects = new ArrayList<AdTrackObject>();

	@Override public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_top_track, container, false);
	}

	@Override public void findView() {
		mContext = (MainActivity)getActivity();
		mImgTrackOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_music_default)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mListViewSongs = (DBListView)mRootView.findViewById(R.id.list_songs);
		mListViewSongs.setExpand(false);
		mTvNoResult = (TextView)mRootView.findViewById(R.id.tv_no_result);
		mTvNoResult.setTypeface(mContext.mTypefaceNormal);
		mTvHeader = (TextView)mRootView.findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mContext.mTypefaceNormal);
		mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
		setUpInfo(mContext.mTotalMng.getListTopMusicObjects(), true);
	}

	/**
	 * isNeedClone makes a shallow copy first so removing ad slots does not change the caller's
	 * list; without it the given list itself is edited.
	 */
	private void setUpInfo(final ArrayList<TrackObject> listTrackObjects, boolean isNeedClone) {
		if (listTrackObjects != null && listTrackObjects.size() > 0) {
			if (isNeedClone)
				mListTrackObjects = (ArrayList<TrackObject>)listTrackObjects.clone();
			else {
				mListTrackObjects = listTrackObjects;
			}
			listAdTrackObjects.clear();
			NativeAd mNativeAd = NativeAdsMng.getInstance().getNativeAd();
			// Without a loaded native ad, banner entries are held back with their positions for later reinsertion
			if (mNativeAd == null || !mNativeAd.isAdLoaded()) {
				for (TrackObject mTrackObject : mListTrackObjects) {
					if (!StringUtils.isEmptyString(mTrackObject.getBannerType())) {
						// indexOf finds the first equal entry, so the index is its position before
						// any removal. Example: for [A, B*, C, D*] with starred banner entries, B*
						// is stored with 1 and D* with 3, and the shown list becomes [A, C].
						AdTrackObject mAdTrackObject = new AdTrackObject(mListTrackObjects.indexOf(mTrackObject), mTrackObject);
						listAdTrackObjects.add(mAdTrackObject);
					}
				}
				for (AdTrackObject mAdTrackObject : listAdTrackObjects) {
					mListTrackObjects.remove(mAdTrackObject.getTrackObject());
				}
			}
			mListViewSongs.setVisibility(View.VISIBLE);
			mTvNoResult.setVisibility(View.GONE);
			mTrackAdapter = new TrackAdapter(mContext, mListTrackObjects, mContext.mTypefaceBold, mContext.mTypefaceLight,
					mImgTrackOptions);
			mListViewSongs.setAdapter(mTrackAdapter);
			mTrackAdapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {

				@Override public void onListenTrack(TrackObject mTrackObject) {
					// Playback gets a copy of the list passed to setUpInfo; when setUpInfo cloned,
					// that list still holds the banner entries hidden from the display.
					mContext.startPlayingList(mTrackObject, (ArrayList<TrackObject>)listTrackObjects.clone());
				}

				@Override public void onShowMenu(View mView, TrackObject mTrackObject) {
					mContext.showPopupMenu(mView, mTrackObject);
				}
			});
		} else {
			mListViewSongs.setVisibility(View.GONE);
			mTvNoResult.setVisibility(View.VISIBLE);
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			backToHome();
			break;
		}
	}

	public void backToHome() {
		mContext.backStack(null);
		mContext.showHideLayoutContainer(false);
	}

	/**
	 * Reinserting in ascending index order rebuilds the original order. Continuing the example,
	 * adding B* at 1 gives [A, B*, C] and D* at 3 gives [A, B*, C, D*]. Nothing happens for
	 * full-premium users or when either list is empty.
	 */
	public void processAdLoaded() {
		if (mContext != null && !SettingManager.getFullPremium(mContext)) {
			if (listAdTrackObjects != null && listAdTrackObjects.size() > 0 && mListTrackObjects != null && mListTrackObjects.size() > 0) {
				for (AdTrackObject mAdTrackObject : listAdTrackObjects) {
					try {
						// An index past the current end throws; the exception is printed and that
						// entry stays out.
						mListTrackObjects.add(mAdTrackObject.getIndex(), mAdTrackObject.getTrackObject());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				notifyData();
			}
		}
	}

	/**
	 * Drops every banner-type entry from the shown list; listAdTrackObjects is left as it is.
	 */
	public void processAdError() {
		if (mListTrackObjects != null && mListTrackObjects.size() > 0) {
			// The explicit iterator allows removal while looping without a
			// ConcurrentModificationException.
			for (Iterator<TrackObject> mIterator = mListTrackObjects.iterator(); mIterator.hasNext();) {
				TrackObject mTrackObject = mIterator.next();
				if (!StringUtils.isEmptyString(mTrackObject.getBannerType())) {
					mIterator.remove();
				}
			}
			notifyData();
		}
	}

	/**
	 * Also clears the manager's playlist object and empties both lists; the displayed list is also
	 * the adapter's list.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		mImgTrackOptions = null;
		mContext.mTotalMng.setPlaylistObject(null);
		if (listAdTrackObjects != null) {
			listAdTrackObjects.clear();
			listAdTrackObjects = null;
		}
		if (mListTrackObjects != null) {
			mListTrackObjects.clear();
			mListTrackObjects = null;
		}
	}

	public void notifyData() {
		if (mTrackAdapter != null) {
			mTrackAdapter.notifyDataSetChanged();
		}
	}
}
