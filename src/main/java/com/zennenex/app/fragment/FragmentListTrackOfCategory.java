/*
 * Shows the tracks of the category held in the activity's shared manager, loading them page by
 * page from the network with a background DBTask and a paging list view. findView reads the
 * category and starts the first load. startGetData resets to page 1 and replaces the list through
 * setUpInfo, while onLoadNextPage appends the next page to the same list the adapter holds. A
 * swipe refresh reloads from page 1 unless a page is being added or the central progress bar is
 * showing. Banner-type items are set aside while no native ad is loaded, then put back by
 * processAdLoaded or stripped by processAdError.
 */
package com.zennenex.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.zennenex.app.dataMng.LugeSoftNetUtils;
import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.object.AdTrackObject;
import com.zennenex.app.object.CategoryObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TotalDataObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;
import com.zennenex.app.view.CircularProgressBar;
import com.zennenex.app.view.DBListView;
import com.zennenex.app.view.DBSwipeToRefresh;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentListTrackOfCategory extends DBFragment implements IVoleMusicConstants, View.OnClickListener, DBListView.OnDBListViewListener, SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = FragmentListTrackOfCategory.class.getSimpleName();

	private MainActivity mContext;
	private TextView mTvNoResult;
	private TextView mTvHeader;
	private DBListView mListViewSongs;
	private TrackAdapter mTrackAdapter;
	private ArrayList<TrackObject> mListTrackObjects;
	private View mFooterView;
	private DisplayImageOptions mImgTrackOptions;
	private DBSwipeToRefresh mDBSwipeToRefresh;
	/**
	 * Number of the last page merged into the list: it starts at 1, reset() sets it back to 1, and
	 * onLoadNextPage raises it only after a non-empty page arrives.
	 */
	private int currentPage = 1;
	private DBTask mDBTask;
	private CategoryObject mCategoryObject;
	private CircularProgressBar mProgressBar;
	/**
	 * Banner items taken out of the list while no native ad was loaded, each paired with its index
	 * in the list as received, so processAdLoaded can put them back where they were.
	 */
	private ArrayList<AdTrackObject> listAdTrackObjects = new ArrayList<>();

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_track_of_category, container, false);
	}

	@Override
	public void findView() {
		mContext = (MainActivity) getActivity();
		mImgTrackOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_music_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mListViewSongs = (DBListView) mRootView.findViewById(R.id.list_songs);
		mListViewSongs.setExpand(false);
		mListViewSongs.setOnDBListViewListener(this);
		mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
		mTvNoResult.setTypeface(mContext.mTypefaceNormal);
		mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mContext.mTypefaceNormal);
		mFooterView = mRootView.findViewById(R.id.loading_footer);
		mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
		mDBSwipeToRefresh = (DBSwipeToRefresh) mRootView.findViewById(R.id.swipe_to_refresh);
		mDBSwipeToRefresh.setOnRefreshListener(this);
		mDBSwipeToRefresh.setColorScheme(R.color.colorAccent);
		mDBSwipeToRefresh.setDistanceToTriggerSync(60);
		mProgressBar = (CircularProgressBar) mRootView.findViewById(R.id.progressBar1);
		// The swipe may start only when the list is at its very top: the first row is at position
		// 0 with its top edge at 0, or there are no rows at all. Otherwise the drag scrolls the
		// list instead.
		mDBSwipeToRefresh.setOnDBSwipeListener(new DBSwipeToRefresh.OnDBSwipeListener() 
		{
			@Override
			public boolean isAllowDrag()
			{
				if (mListViewSongs.getFirstVisiblePosition() == 0) 
				{
					if (mListViewSongs.getChildCount() > 0) 
					{
						View view = mListViewSongs.getChildAt(0);
						int top = (view == null) ? 0 : (view.getTop());
						if(top == 0)
						{
							return true;
						}
						return false;
					}
					else
					{
						return true;
					}
					
				} 
				else 
				{
					return false;
				}
			}
		});
		// With no category there is nothing to load, so the fragment calls the activity's
		// backStack instead of starting a request.
		mCategoryObject = mContext.mTotalMng.getCategoryObject();
		if(mCategoryObject == null)
		{
			mContext.backStack(null);
		}
		else
		{
			mTvHeader.setText(mCategoryObject.getName());
			startGetData(true);
		}
	}

	/**
	 * The parameter shadows the field: this.mListTrackObjects is the old list and the bare name is
	 * the new page. The adapter is detached and the old list cleared before the new adapter is
	 * built. A null or empty page shows the no-result text and turns paging off.
	 */
	private void setUpInfo(ArrayList<TrackObject> mListTrackObjects) 
	{
		mListViewSongs.setAdapter(null);
		if (this.mListTrackObjects != null) 
		{
			this.mListTrackObjects.clear();
			this.mListTrackObjects = null;
		}
		if (mListTrackObjects != null && mListTrackObjects.size() > 0) 
		{
			listAdTrackObjects.clear();
			NativeAd mNativeAd = NativeAdsMng.getInstance().getNativeAd();
			if(mNativeAd == null || !mNativeAd.isAdLoaded())
			{
				// no ad yet: keep the banner items aside with their positions so they can be re-inserted later
				for(TrackObject mTrackObject : mListTrackObjects)
				{
					if(!StringUtils.isEmptyString(mTrackObject.getBannerType()))
					{
						// indexOf is read before any item is removed, so it is the position in the
						// list as received. For example, banners at 3 and 8 are stored as 3 and 8,
						// and reinserting them in that order puts each back at its old place.
						AdTrackObject mAdTrackObject = new AdTrackObject(mListTrackObjects.indexOf(mTrackObject), mTrackObject);
						listAdTrackObjects.add(mAdTrackObject);
					}
				}
				
				// Removal runs in a second loop because removing from mListTrackObjects during the
				// for-each above would throw ConcurrentModificationException.
				for(AdTrackObject mAdTrackObject : listAdTrackObjects)
				{
					mListTrackObjects.remove(mAdTrackObject.getTrackObject());
				}
			}
			this.mListTrackObjects = mListTrackObjects;
			mListViewSongs.setVisibility(View.VISIBLE);
			mTvNoResult.setVisibility(View.GONE);
			mTrackAdapter = new TrackAdapter(mContext, this.mListTrackObjects, mContext.mTypefaceBold, mContext.mTypefaceLight, mImgTrackOptions);
			mListViewSongs.setAdapter(mTrackAdapter);
			mTrackAdapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {

				@Override
				public void onListenTrack(TrackObject mTrackObject) {
					// Passes the list captured when this adapter was built, which is the same
					// object onLoadNextPage appends to, so later pages are included.
					mContext.startPlayingList(mTrackObject, mListTrackObjects);
				}

				@Override
				public void onShowMenu(View mView, TrackObject mTrackObject) {
					mContext.showPopupMenu(mView, mTrackObject);
				}

			});
	
			// Paging starts from currentPage, which reset() set to 1 before this load.
			mListViewSongs.setAllowAddPage(true);
			mListViewSongs.setCurrentPage(currentPage);
		} 
		else 
		{
			mListViewSongs.setAllowAddPage(false);
			mListViewSongs.setVisibility(View.GONE);
			mTvNoResult.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			backToHome();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Leaves this screen through the activity and hides its layout container.
	 */
	public void backToHome()
	{
		mContext.backStack(null);
		mContext.showHideLayoutContainer(false);
	}

	/**
	 * Clears the playlist object in the shared manager so it does not outlive this screen, and
	 * cancels a running load, whose result would go to the cleared list.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDBTask != null) {
			mDBTask.cancel(true);
		}
		mImgTrackOptions = null;
		mContext.mTotalMng.setPlaylistObject(null);
		if(mListTrackObjects != null)
		{
			mListTrackObjects.clear();
			mListTrackObjects = null;
		}
	}

	/**
	 * Called by the list view when it wants another page. Requests page currentPage + 1 in the
	 * background and appends it to the list the adapter already shows.
	 */
	@Override
	public void onLoadNextPage() {
		if (!ApplicationUtils.isOnline(mContext)) {
			mContext.showToast(R.string.info_lose_internet);
		} else {
			mDBTask = new DBTask(new IDBTaskListener() {
				public TotalDataObject mTotalData;

				@Override
				public void onPreExcute() {
					// Passes false so the central progress bar stays hidden while a page is added
					// to the list.
					showLoading(true, false);
					mTvNoResult.setVisibility(View.GONE);
				}

				@Override
				public void onPostExcute() {
					hideFooterView();
					// Clears the list view's adding flag. While it is set, startGetData does not
					// start a full reload.
					mListViewSongs.setStartAddingPage(false);
					if(mTotalData == null)
					{
						mContext.showToast(R.string.info_server_error);
					}
					else
					{
						ArrayList<TrackObject>mListObjects = mTotalData.getListTrackObjects();
						if(mListObjects!=null && mListObjects.size()>0){
							// The counter moves only after a non-empty page arrives, so after a
							// failed or empty response the same page number is requested next
							// time.
							currentPage++;
							mListViewSongs.setCurrentPage(currentPage);
							for (TrackObject mTrackObject : mListObjects) {
								mListTrackObjects.add(mTrackObject);
							}
							if (mTrackAdapter != null) 
							{
								mTrackAdapter.notifyDataSetChanged();
							}
						}
						// Paging stops at page 5 or at the first empty page. Pages 2, 3, 4 and 5
						// bring currentPage to 5, and 5 < 5 is false, so no sixth page is
						// requested. A null response leaves the flag unchanged.
						if (currentPage < 5 && mListObjects != null && mListObjects.size() != 0) 
						{
							mListViewSongs.setAllowAddPage(true);
						} 
						else 
						{
							mListViewSongs.setAllowAddPage(false);
						}
					}
				}

				@Override
				public void onDoInBackground() 
				{
					// Asks for the next page; onPostExcute advances currentPage once it has loaded.
					mTotalData = LugeSoftNetUtils.getListTrackObjects(mContext, mCategoryObject.getKeyword(), currentPage + 1);
					if(mTotalData!=null)
					{
						// Settings returned by the server replace the shared ones only when
						// present.
						SettingObject mSettingObject = mTotalData.getSettingObject();
						if(mSettingObject != null)
						{
							mContext.mTotalMng.setSettingObject(mSettingObject);
						}
					}
				}
			});
			mDBTask.execute();
		}
	}

	@Override
	public void hideFooterView() {
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showFooterView() {
		if (mFooterView.getVisibility() != View.VISIBLE) {
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads from page 1 without the central progress bar.
	 */
	@Override
	public void onRefresh() {
		hideFooterView();
		startGetData(false);
	}

	/**
	 * Sets the page count back to 1 and resets the list view's paging state before a full reload.
	 */
	public void reset()
	{
		currentPage = 1;
		mListViewSongs.onResetData(false);
	}
	
	/**
	 * isNeedShowProgress is true for the first load from findView, which shows the central
	 * progress bar, and false for a swipe refresh.
	 */
	private void startGetData(final boolean isNeedShowProgress) {
		if (!ApplicationUtils.isOnline(mContext)) 
		{
			mContext.showToast(R.string.info_lose_internet);
			mDBSwipeToRefresh.setRefreshing(false);
		} 
		else 
		{
			// While a load that shows the progress bar is running, a refresh is dropped and only
			// the swipe indicator is stopped.
			if(mProgressBar.getVisibility() == View.VISIBLE && !isNeedShowProgress)
			{
				mDBSwipeToRefresh.setRefreshing(false);
			}
			else
			{
				// Skipped while a next page is being added, so two tasks do not change the list at
				// the same time.
				if(!mListViewSongs.isStartAddingPage())
				{
					reset();
					mDBTask = new DBTask(new IDBTaskListener() {
						public TotalDataObject mTotalData;
						@Override
						public void onPreExcute() 
						{
							showLoading(true, isNeedShowProgress);
							mTvNoResult.setVisibility(View.GONE);
						}

						@Override
						public void onPostExcute() 
						{
							showLoading(false, false);
							mDBSwipeToRefresh.setRefreshing(false);
							if(mTotalData == null)
							{
								mContext.showToast(R.string.info_server_error);
							}
							else
							{
								setUpInfo(mTotalData.getListTrackObjects());
							}
						}

						@Override
						public void onDoInBackground() 
						{
							// currentPage is 1 here because reset() ran before the task was
							// created.
							mTotalData = LugeSoftNetUtils.getListTrackObjects(mContext, mCategoryObject.getKeyword(), currentPage);
							if(mTotalData!=null)
							{
								SettingObject mSettingObject = mTotalData.getSettingObject();
								if(mSettingObject != null)
								{
									mContext.mTotalMng.setSettingObject(mSettingObject);
								}
							}
						}
					});
					mDBTask.execute();
				}
			}
		}
	}
	
	/**
	 * The progress bar is visible only when both flags are true.
	 */
	public void showLoading(boolean isLoading, boolean isNeedShowProgress) 
	{
		mProgressBar.setVisibility(isNeedShowProgress && isLoading ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Puts the set-aside banner items back, except for full-premium users. Each index was recorded
	 * before the items were removed. An index larger than the current size makes add throw, and
	 * the catch skips that item, for example after a refresh brought a shorter list.
	 */
	public void processAdLoaded()
	{
		if(mContext != null && !SettingManager.getFullPremium(mContext) && listAdTrackObjects != null && listAdTrackObjects.size() > 0 && mListTrackObjects != null && mListTrackObjects.size() > 0)
		{
			for(AdTrackObject mAdTrackObject : listAdTrackObjects)
			{
				try 
				{
					mListTrackObjects.add(mAdTrackObject.getIndex(), mAdTrackObject.getTrackObject());
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			}
			notifyData();
		}
	}
	
	/**
	 * Removes every banner-type item still in the list. It uses the iterator's remove, which
	 * avoids ConcurrentModificationException during the loop.
	 */
	public void processAdError()
	{
		if(mListTrackObjects != null && mListTrackObjects.size() > 0)
		{
			Iterator<TrackObject> mIterator = mListTrackObjects.iterator();
			while(mIterator.hasNext())
			{
				TrackObject mTrackObject = mIterator.next();
				if(!StringUtils.isEmptyString(mTrackObject.getBannerType()))
				{
					mIterator.remove();
				}
			}
			notifyData();
		}
	}
	
	public void notifyData()
	{
		if(mTrackAdapter!=null)
		{
			mTrackAdapter.notifyDataSetChanged();
		}
	}
}
