/*
 * Builds the explore home screen from one fetched data bundle, with a short list of top tracks, a
 * category list, a horizontal playlist strip and an optional native ad placed among the top
 * tracks. findView wires the views, works out the playlist card width and starts the first load
 * with the circular progress bar. Later loads come from pull-to-refresh, a changed country key on
 * resume, or a retry after a lost connection, and they use only the swipe spinner. Each successful
 * load goes through setUpInfo, which tears down the previous rows and the previous data object
 * before rebuilding. The rows it inflates carry their track as a tag, which updateData later reads
 * to refresh the download and favorite icons in place.
 */
package com.zennenex.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennenex.app.MainActivity;
import com.zennenex.app.R;
import com.zennenex.app.adapter.TopPlaylistAdapter;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.LugeSoftNetUtils;
import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.download.DBDownloadSongManager;
import com.zennenex.app.object.CategoryObject;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TotalDataObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;
import com.zennenex.app.view.CircularProgressBar;
import com.zennenex.app.view.DBSwipeToRefresh;
import com.zennenex.app.view.DividerItemDecoration;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentExploreHome extends DBFragment implements IVoleMusicConstants, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private MainActivity mContext;
	private DBSwipeToRefresh mDBSwipeToRefresh;
	public static final String TAG = FragmentExploreHome.class.getSimpleName();
	private LinearLayout mLayoutListItemToplist;
	private LinearLayout mLayoutListItemCategorie;
	private ScrollView mScrollView;
	private DBTask mDBTask;
	private TextView mTvTopList, mTvPlaylist, mTvCat;
	private CircularProgressBar mProgressBar;
	private TextView mTvNoResult;
	private RecyclerView mPlaylistRecyclerView;
	private LinearLayoutManager mLayoutMngPlaylist;
	private RelativeLayout mLayoutToplist;
    private LinearLayout mLayoutTotalContent;
    private DBDownloadSongManager mDownloadMng;
    private TextView mTvTitleAds;
    private TextView mTvBodyAds;
    private TextView mTvBtAds;
    private ImageView mImgAds;
    private LinearLayout mImgEditChoide;
    /**
     * Inflated ad row kept between calls so a non-refresh call can reuse it instead of inflating
     * another.
     */
    private View mNativeAdsView;
    /**
     * Data currently on screen; it stays null until the first successful load, which is what
     * startRefreshWhenLostNetWork checks, and setUpInfo destroys it before replacing it.
     */
    private TotalDataObject mTotalData;
    private TopPlaylistAdapter mTopPlaylistAdapter;
    /**
     * Country key used by the last load; onResume compares it with the stored setting to decide
     * whether to reload.
     */
    private String mKeyCountry;
    /**
     * Set in onPause so onResume only rechecks the country after a real pause, not on the first
     * resume that follows findView.
     */
    private boolean isPausing;
    /**
     * Playlist card width in pixels, computed once in findView and passed to each new
     * TopPlaylistAdapter.
     */
    private int mWidth;

    @Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.fragment_explore_home, container, false);
	}

	@Override
	public void findView() {
		mContext = (MainActivity) getActivity();
		mDBSwipeToRefresh = (DBSwipeToRefresh) mRootView.findViewById(R.id.swipe_to_refresh);
		mDBSwipeToRefresh.setOnRefreshListener(this);
		mDBSwipeToRefresh.setColorScheme(R.color.colorAccent);
		mDBSwipeToRefresh.setDistanceToTriggerSync(60);
		mDBSwipeToRefresh.setOnDBSwipeListener(new DBSwipeToRefresh.OnDBSwipeListener() {
			@Override
			public boolean isAllowDrag() {
				// Dragging starts a refresh only when the scroll view is already at its top,
				// meaning it cannot scroll further up, and the activity flag permits swipe refresh
				// on this screen.
				return !mScrollView.canScrollVertically(-1) && mContext.isAllowSwipeToRefreshInExplore;
			}
		});
		mScrollView = (ScrollView) mRootView.findViewById(R.id.scrollView);
		mTvTopList = (TextView) mRootView.findViewById(R.id.tv_top_list100);
		mTvTopList.setTypeface(mContext.mTypefaceBold);
		mTvPlaylist = (TextView) mRootView.findViewById(R.id.tv_playlist);
		mTvPlaylist.setTypeface(mContext.mTypefaceBold);
		mTvCat = (TextView) mRootView.findViewById(R.id.tv_categories);
		mTvCat.setTypeface(mContext.mTypefaceBold);
		mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
		mTvNoResult.setTypeface(mContext.mTypefaceNormal);
		mLayoutToplist = (RelativeLayout) mRootView.findViewById(R.id.layout_header_toplist);
        mLayoutToplist.setOnClickListener(this);
		mLayoutTotalContent = (LinearLayout) mRootView.findViewById(R.id.layout_content);
		mPlaylistRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_playlist);
		mProgressBar = (CircularProgressBar) mRootView.findViewById(R.id.progressBar1);
		Drawable mDivider = mContext.getResources().getDrawable(R.drawable.alpha_divider);
		mPlaylistRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 0, mDivider));
		mPlaylistRecyclerView.setHasFixedSize(true);
		mLayoutMngPlaylist = new LinearLayoutManager(mContext);
		mLayoutMngPlaylist.setOrientation(LinearLayoutManager.HORIZONTAL);
		mPlaylistRecyclerView.setLayoutManager(mLayoutMngPlaylist);
		mLayoutListItemToplist = (LinearLayout) mRootView.findViewById(R.id.layout_top_list);
		mLayoutListItemCategorie = (LinearLayout)mRootView.findViewById(R.id.layout_categories);
		mDownloadMng = DBDownloadSongManager.getInstance(mContext);
        int rightLeftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int dialogMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        // Fits about two and a half cards across the space left after both margins; e.g. a 1080 px
        // screen with margins of 8 and 16 gives (1080 - 16 - 32) / 2.5 = 412.8, truncated to 412.
        mWidth = (int) ((mContext.getScreenWidth() - (dialogMargin*2) - (rightLeftMargin*2))/2.5f);
        mKeyCountry = SettingManager.getKeyCountry(mContext);
        // The first load shows the circular progress bar; later loads pass false and rely on the
        // swipe spinner.
        startGetData(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPausing = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isPausing){
            isPausing = false;
            // Reloads only when the country setting changed while paused, so returning to the
            // screen otherwise keeps the loaded data.
            if(!SettingManager.getKeyCountry(mContext).equalsIgnoreCase(mKeyCountry)){
                mKeyCountry = SettingManager.getKeyCountry(mContext);
                // The swipe spinner is shown by hand because startGetData(false) keeps the
                // progress bar hidden.
                mDBSwipeToRefresh.setRefreshing(true);
                startGetData(false);
            }
        }
    }

    /**
	 * Start refresh data when lost internet connect
	 */
	public void startRefreshWhenLostNetWork() {
		// Retries only when nothing has loaded yet, so a screen that already shows content is left
		// alone.
		if (mTotalData == null) {
			startGetData(true);
		}
	}

	/**
	 * Offline stops every indicator with a toast; a refresh that arrives while the first load's
	 * progress bar is still visible is dropped; otherwise a DBTask fetches and then renders the
	 * data.
	 */
	private void startGetData(final boolean isNeedShowProgress) {
		if (!ApplicationUtils.isOnline(mContext)) {
			mContext.showToast(R.string.info_lose_internet);
			showLoading(false, false);
			mDBSwipeToRefresh.setRefreshing(false);
		} else if (mProgressBar.getVisibility() == View.VISIBLE && !isNeedShowProgress) {
			mDBSwipeToRefresh.setRefreshing(false);
		} else {
			mDBTask = new DBTask(new IDBTaskListener() {
				// This listener field shadows the fragment's mTotalData; the result reaches the
				// fragment only through setUpInfo, which stores it in the outer field.
				public TotalDataObject mTotalData;

				@Override
				public void onPreExcute() {
					showLoading(true, isNeedShowProgress);
					mTvNoResult.setVisibility(View.GONE);
				}

				@Override
				public void onDoInBackground() {
					// Besides the explore bundle, the genre list is read here when it is empty, so
					// setUpInfo can build the category rows from mTotalMng.
					mTotalData = LugeSoftNetUtils.getExploreDatas(mContext);
					if (mTotalData != null){
						SettingObject mSettingObject = mTotalData.getSettingObject();
						if (mSettingObject != null) {
							TotalDataManager.getInstance().setSettingObject(mSettingObject);
						}
					}
					ArrayList<CategoryObject> mListGenres = mContext.mTotalMng.getListGenreObjects();
					if (mListGenres == null || mListGenres.size() == 0){
						mContext.mTotalMng.readGenreData(mContext);
					}
				}

				@Override
				public void onPostExcute() {
					showLoading(false, false);
					mDBSwipeToRefresh.setRefreshing(false);
					// A failed fetch leaves any earlier content in place and only makes the scroll
					// view visible again.
					if (mTotalData == null) {
					    mContext.showToast(R.string.info_server_error);
                        mScrollView.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutTotalContent.setVisibility(View.VISIBLE);
                        // Passing !isNeedShowProgress marks swipe and country reloads as
                        // refreshes, so startShowNativeAd rebuilds the ad row that setUpInfo has
                        // just removed.
                        setUpInfo(mTotalData, !isNeedShowProgress);
                        if (isNeedShowProgress){
                            // The native ad receiver is registered only on the first,
                            // progress-showing load, not on each refresh.
                            mContext.registerNativeAdReceiver();
                        }
                    }
				}

			});
			mDBTask.execute(new Void[0]);
		}

	}

    /**
     * Set info when get info from server
     */
	private void setUpInfo(TotalDataObject mTotalData, boolean isRefresh) {
		if (mTotalData != null) {
            mScrollView.setVisibility(View.VISIBLE);
            // Clearing the old rows first stops a refresh from appending duplicates; this also
            // drops any ad row inside the top list.
            mLayoutListItemToplist.removeAllViews();
			mLayoutListItemCategorie.removeAllViews();
			mPlaylistRecyclerView.setAdapter(null);
			// The previous bundle is destroyed before the new one replaces it, so only one bundle
			// is ever kept.
			if (this.mTotalData != null) {
				this.mTotalData.onDestroy();
				this.mTotalData = null;
			}
			this.mTotalData = mTotalData;
			//Set top list
			ArrayList<TrackObject> mListTops = mTotalData.getListTrackObjects();
			if (mListTops != null && mListTops.size() > 0) {
				// The full list, banner entries included, goes to the manager; only the on-screen
				// rows skip banners.
				mContext.mTotalMng.setListTopMusicObjects(mListTops);
				mTvTopList.setVisibility(View.VISIBLE);
				mLayoutListItemToplist.setVisibility(View.VISIBLE);
				int count = 0;
				// Shows at most five tracks without a banner type; e.g. with eight tracks where
				// entries 1 and 3 are banners, rows come from entries 0, 2, 4, 5 and 6, and every
				// row but the first gets a divider margin.
				for (int i = 0, size = mListTops.size(); i < size && count < 5; i++) {
					TrackObject mTrackObject = mListTops.get(i);
                    if (StringUtils.isEmptyString(mTrackObject.getBannerType())) {
                        addTopTrack(mTrackObject, count != 0);
                        count++;
                    }
				}
			} else {
				mTvTopList.setVisibility(View.GONE);
				mLayoutListItemToplist.setVisibility(View.GONE);
			}
			//Set Categories list
			ArrayList<CategoryObject> mListGenre = mContext.mTotalMng.getListGenreObjects();
			if (mListGenre != null && mListGenre.size() > 0) {
				// Every genre becomes a row, with a divider margin on all rows but the first.
				for (int i = 0, size = mListGenre.size(); i < size; i++) {
					final CategoryObject mGenreObject = mListGenre.get(i);
                    addCategoryObject(mGenreObject, i != 0);
				}
			}

			// Set list playlist
			ArrayList<PlaylistObject> mListPlaylists = mTotalData.getPlaylistObjects();
			if (mListPlaylists != null && mListPlaylists.size() > 0) {
				mTvPlaylist.setVisibility(View.VISIBLE);
				mPlaylistRecyclerView.setVisibility(View.VISIBLE);
				// A new adapter is made on each load, sized by mWidth and using the shared track
				// image options.
				mTopPlaylistAdapter = new TopPlaylistAdapter(mContext, mListPlaylists, mContext.mTypefaceLight, mWidth, mContext.mTrackOptions);
				mPlaylistRecyclerView.setAdapter(mTopPlaylistAdapter);
				mTopPlaylistAdapter.setOnTopPlaylistListener(new TopPlaylistAdapter.OnTopPlaylistListener() {
					@Override
					public void goToDetail(PlaylistObject mPlaylistObject) {
					    mContext.increaseButtonClick();
                        mContext.goToPlaylist(mPlaylistObject, "TAG_FRAGMENT_TOP_PLAYLIST");
					}
				});
			} else {
				mTvPlaylist.setVisibility(View.GONE);
				mPlaylistRecyclerView.setVisibility(View.GONE);
			}
			//Save Setting Object
			SettingObject mSettingObject = mTotalData.getSettingObject();
			if (mSettingObject != null) {
				mContext.mTotalMng.setSettingObject(mSettingObject);
			}
            // Runs after the top rows exist so the ad insert position can depend on how many rows
            // were added.
            startShowNativeAd(isRefresh);
		}else{
			// No result
			mScrollView.setVisibility(View.GONE);
			mTvNoResult.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Adds one tappable genre row to the category list; a null category adds nothing.
     */
    private void addCategoryObject(final CategoryObject mCatObject, boolean isDivider) {
        if (mCatObject != null) {
            // Inflated without a parent, so the layout params are supplied when the view is added
            // below.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_genre, null);
            TextView mTvGenreName = (TextView) convertView.findViewById(R.id.tv_genre_name);
            mTvGenreName.setTypeface(mContext.mTypefaceBold);
            mTvGenreName.setText(mCatObject.getName());
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first row has no top margin, which gives dividers between rows.
            mLayoutParams.topMargin = isDivider ? getResources().getDimensionPixelOffset(R.dimen.divider) : 0;
            mLayoutListItemCategorie.addView(convertView, mLayoutParams);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.increaseButtonClick();
                    mContext.goToCategory(mCatObject);
                }
            });
        }
    }

    /**
     * Adds one top-track row with its ad section hidden, and tags the row's root with the track so
     * updateData and the click handler can find it.
     */
    private void addTopTrack(final TrackObject mTrackObject, boolean isDivider) {
        if (mTrackObject != null) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_track, null);
            ImageView mImgSongs = (ImageView) convertView.findViewById(R.id.img_songs);
            final ImageView mImgMenu = (ImageView) convertView.findViewById(R.id.img_menu);
            TextView mTvSongName = (TextView) convertView.findViewById(R.id.tv_song);
            TextView mTvDuration = (TextView) convertView.findViewById(R.id.tv_duration);

            TextView mTvTitleAds = (TextView) convertView.findViewById(R.id.tv_title_ads);
            TextView mTvBodyAds = (TextView) convertView.findViewById(R.id.tv_info_ads);
            TextView mTvBtAds = (TextView) convertView.findViewById(R.id.tv_button_ad);

            ImageView mImgFavorite = (ImageView) convertView.findViewById(R.id.img_favorite);
            RelativeLayout mLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);

            mTvSongName.setTypeface(mContext.mTypefaceBold);
            mTvDuration.setTypeface(mContext.mTypefaceLight);

            mTvBtAds.setTypeface(mContext.mTypefaceLight);
            mTvTitleAds.setTypeface(mContext.mTypefaceBold);
            mTvBodyAds.setTypeface(mContext.mTypefaceLight);

            RelativeLayout mLayoutContent = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            RelativeLayout mLayoutAds = (RelativeLayout) convertView.findViewById(R.id.layout_ads);
            mLayoutAds.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.VISIBLE);
            mTvSongName.setText(mTrackObject.getTitle());
            // Duration is converted from milliseconds to seconds before formatting, e.g. 215000
            // becomes 215.
            long duration = mTrackObject.getDuration() / 1000;
            mTvDuration.setText(mContext.getStringDuration(duration));
            boolean isDownloaded = mContext.mTotalMng.isDownloadedSong(mContext, mTrackObject);
            // INVISIBLE instead of GONE keeps the icon's space, so rows line up whether or not the
            // track is downloaded.
            mImgFavorite.setVisibility(isDownloaded ? View.VISIBLE : View.INVISIBLE);
            mLayoutRoot.setTag(mTrackObject);
            String url = mTrackObject.getArtworkUrl();
            if (!StringUtils.isEmptyString(url)) {
                //download image
                ImageLoader.getInstance().displayImage(url, mImgSongs, mContext.mTrackOptions);
            } else {
                mImgSongs.setImageResource(R.drawable.ic_rect_music_default);
            }

            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLayoutParams.topMargin = isDivider ? getResources().getDimensionPixelOffset(R.dimen.divider) : 0;
            mLayoutListItemToplist.addView(convertView, mLayoutParams);
            mImgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.showPopupMenu(mImgMenu, mTrackObject);
                }
            });
            mLayoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isEmptyString(mTrackObject.getBannerType())) {
                        mContext.increaseButtonClick();
                        // Reads the current bundle at click time, then strips banner entries from
                        // a shallow clone so the play queue holds only tracks and the stored list
                        // is not changed.
                        ArrayList<TrackObject> mListTops = mTotalData.getListTrackObjects();
                        if (mListTops != null && mListTops.size() > 0) {
                            ArrayList<TrackObject> mListTracks = (ArrayList<TrackObject>) mListTops.clone();
                            Iterator<TrackObject> mIterator= mListTracks.iterator();
                            while (mIterator.hasNext()) {
                                // This loop variable shadows the tapped track only inside the
                                // loop; the call below still receives the tapped track from the
                                // method parameter.
                                TrackObject mTrackObject = mIterator.next();
                                if (!StringUtils.isEmptyString(mTrackObject.getBannerType())) {
                                    mIterator.remove();
                                }
                            }
                            mContext.startPlayingList(mTrackObject, mListTracks);
                        }
                    }
                }
            });
        }
    }

	/**
	 * Re-checks each tagged track row's download state: a download in progress swaps the menu icon
	 * for the progress indicator, and a finished download shows the favorite icon.
	 */
	public synchronized void updateData(){
        try {
            if(mLayoutListItemToplist.getChildCount() > 0){
                int size = mLayoutListItemToplist.getChildCount();
                for (int i = 0; i < size; i++) {
                    View mView = mLayoutListItemToplist.getChildAt(i);
                    RelativeLayout mLayoutRoot = (RelativeLayout) mView.findViewById(R.id.layout_root);
                    TrackObject mTrackObject = (TrackObject) mLayoutRoot.getTag();
                    // Rows whose tag is null or a banner track are left as they are; any exception
                    // ends the pass and is only printed.
                    if(mTrackObject != null && StringUtils.isEmptyString(mTrackObject.getBannerType())) {
                        ImageView mImgMenu = (ImageView) mView.findViewById(R.id.img_menu);
                        CircularProgressBar mImgDownload = (CircularProgressBar) mView.findViewById(R.id.img_status_download);
                        ImageView mImgFavorite = (ImageView) mView.findViewById(R.id.img_favorite);
                        boolean isDownload = mContext.mTotalMng.isDownloadingSong(mTrackObject.getId());
                        // Both views toggle between VISIBLE and INVISIBLE, so exactly one of the
                        // menu and the progress indicator shows, e.g. a downloading track shows
                        // the progress and hides the menu.
                        mImgMenu.setVisibility(isDownload ? View.INVISIBLE : View.VISIBLE);
                        mImgDownload.setVisibility(isDownload ? View.VISIBLE : View.INVISIBLE);
                        boolean isDownloaded = mContext.mTotalMng.isDownloadedSong(mContext, mTrackObject);
                        mImgFavorite.setVisibility(isDownloaded ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the cached native ad among the top tracks when one has loaded; premium users and a
     * missing context get no ad.
     */
    public void startShowNativeAd(boolean isRefresh) {
        if(mContext == null || SettingManager.getFullPremium(mContext)){
            return;
        }
        NativeAd mNativeAd = NativeAdsMng.getInstance().getNativeAd();
        DBLog.d(TAG, "==================>mNativeAd=" + (mNativeAd != null ? mNativeAd.isAdLoaded() : false));
        if(mNativeAd != null && mNativeAd.isAdLoaded()){
            // A refresh always inflates a new row, because setUpInfo's removeAllViews has already
            // detached the old one from the list.
            if(mNativeAdsView != null && !isRefresh){
                mNativeAdsView.setVisibility(View.VISIBLE);
            }else{
                mNativeAdsView = LayoutInflater.from(mContext).inflate(R.layout.item_native_ad, null);
                mTvTitleAds = (TextView) mNativeAdsView.findViewById(R.id.tv_title_ads);
                mTvBodyAds = (TextView) mNativeAdsView.findViewById(R.id.tv_info_ads);
                mTvBtAds = (TextView) mNativeAdsView.findViewById(R.id.tv_button_ad);
                mImgAds = (ImageView) mNativeAdsView.findViewById(R.id.img_adds);
                mImgEditChoide = (LinearLayout) mNativeAdsView.findViewById(R.id.img_edit_choice);
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                mLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.divider);
                // With five or more track rows the ad goes in at index 2, between the second and
                // third tracks; with fewer it is appended after the last row.
                if (mLayoutListItemToplist.getChildCount() >= 5) {
                    mLayoutListItemToplist.addView(mNativeAdsView, 2, mLayoutParams);
                }else{
                    mLayoutListItemToplist.addView(mNativeAdsView, mLayoutParams);
                }
            }
            String titleForAd = mNativeAd.getAdTitle();
            NativeAd.Image iconForAd = mNativeAd.getAdIcon();
            String titleForAdButton = mNativeAd.getAdCallToAction();
            String textForAdBody = mNativeAd.getAdBody();
            mTvBodyAds.setText(textForAdBody);
            mTvTitleAds.setText(titleForAd);
            mTvBtAds.setText(titleForAdButton);
            NativeAd.downloadAndDisplayImage(iconForAd, mImgAds);
            // The AdChoices view is added only once per ad row, so reusing the row does not stack
            // several of them.
            if(mImgEditChoide.getChildCount() == 0){
                AdChoicesView mAdChoicesView = new AdChoicesView(mContext, mNativeAd);
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                mImgEditChoide.addView(mAdChoicesView, mLayoutParams);
            }
            // Registers the whole ad row so taps anywhere on it count as ad interaction.
            mNativeAd.registerViewForInteraction(mNativeAdsView);
        }
    }

    public void processAdError() {
        // Hides the ad row rather than removing it, so a later non-refresh call can show it again.
        if (mNativeAdsView != null) {
            mNativeAdsView.setVisibility(View.GONE);
        }
    }

    public void showLoading(boolean isLoading, boolean isNeedShowProgress) {
		// The progress bar is visible only when loading and when the caller asked for it; a swipe
		// refresh passes false and shows only the spinner.
		mProgressBar.setVisibility((isNeedShowProgress && isLoading) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRefresh() {
	    // When the activity disallows refreshing here, the spinner that the gesture started is
	    // stopped right away.
	    if(mContext.isAllowSwipeToRefreshInExplore){
            startGetData(false);
        }else{
            mDBSwipeToRefresh.setRefreshing(false);
        }
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            // Only the top list header is registered with this listener; it opens the full top
            // tracks screen.
            case R.id.layout_header_toplist:
                mContext.goToFragmentTopTrack();
                break;

            default:
                break;
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any running load so its completion step does not touch views after the fragment
		// is destroyed.
		try {
			if (mDBTask != null) {
				mDBTask.cancel(true);
				mDBTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
