/*
 * Runs a track search screen. On creation it fetches trending keywords in the background and shows
 * each one as a tappable row. A tapped row or the keyboard's search action runs startSearch, which
 * resets paging and loads page 1 into a TrackAdapter through setUpInfo. The DBListView listener
 * callback onLoadNextPage then appends later pages to the same list. Each request is a DBTask that
 * fetches through LugeSoftNetUtils in its background step and updates views in its post step, and
 * mDBTask holds the latest one so onDestroy can cancel it. Banner-type tracks are held back when
 * no native ad is loaded, and processAdLoaded or processAdError then reinserts or drops them.
 */
package com.zennenex.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TotalDataObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;
import com.zennenex.app.view.CircularProgressBar;
import com.zennenex.app.view.DBListView;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentSearchTrack extends DBFragment implements IVoleMusicConstants, View.OnClickListener,
        DBListView.OnDBListViewListener {
    public static final String TAG = FragmentSearchTrack.class.getSimpleName();
    private MainActivity mContext;
    /**
     * Keyword of the current search: set by startSearch, reused by onLoadNextPage for every later
     * page, and set back to null by isCheckBack when returning to the trending list.
     */
    private String mKeyword;
    private DBListView mListViewSongs;
    private TextView mTvHeader, mTvNoResult, mTvTrendingSearch;
    private CircularProgressBar mProgressBar;
    /**
     * Tracks shown by mTrackAdapter; null until a search returns tracks, and replaced rather than
     * reused by each new search.
     */
    private ArrayList<TrackObject> mListTrackObjects;
    private TrackAdapter mTrackAdapter;
    private DisplayImageOptions mImgTrackOptions;
    private View mFooterView;
    /**
     * Last page appended to the list: 1 after reset, and raised by onLoadNextPage only when a page
     * actually brings tracks.
     */
    private int currentPage = 1;
    private EditText mEditSearch;
    /**
     * Each of the three loaders overwrites this before executing, so it always refers to the most
     * recently started request.
     */
    private DBTask mDBTask;
    private LinearLayout mLayoutTrending;

    // Ad part
    private ArrayList<AdTrackObject> listAdTrackObjects = new ArrayList<AdTrackObject>();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_search_songs, container, false);
    }

    @Override
    public void findView() {
        mContext = (MainActivity) getActivity();
        // RGB_565 stores two bytes per pixel with no alpha channel, half the memory of ARGB_8888,
        // which suits opaque cover images.
        mImgTrackOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_music_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        mListViewSongs = (DBListView) mRootView.findViewById(R.id.list_songs);
        mListViewSongs.setExpand(false);
        mListViewSongs.setOnDBListViewListener(this);

        mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
        mTvNoResult.setTypeface(mContext.mTypefaceNormal);

        mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceNormal);
        mFooterView = mRootView.findViewById(R.id.loading_footer);
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);

        mProgressBar = (CircularProgressBar) mRootView.findViewById(R.id.progressBar1);
        mEditSearch = (EditText) mRootView.findViewById(R.id.ed_search);
        mEditSearch.setTypeface(mContext.mTypefaceNormal);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(mEditSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        mTvTrendingSearch = (TextView) mRootView.findViewById(R.id.tv_trending_search);
        mTvTrendingSearch.setTypeface(mContext.mTypefaceNormal);
        mLayoutTrending = (LinearLayout) mRootView.findViewById(R.id.layout_trending_search);
        // Must be assigned before the next call, because the trending keywords are added as rows
        // into this layout.
        mLayoutContentTrending = (LinearLayout) mRootView.findViewById(R.id.layout_content_trending);
        startGetTrendingSearch();
    }

    public void showHideLayoutTrending(boolean isShow) {
        mLayoutTrending.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The parameter shadows the field: "this." refers to the previous results, which are emptied
     * and dropped before the new list takes their place, and the adapter is detached first so the
     * view never draws a list being cleared.
     */
    private void setUpInfo(ArrayList<TrackObject> mListTrackObjects) {
        mListViewSongs.setAdapter(null);
        if (this.mListTrackObjects != null) {
            this.mListTrackObjects.clear();
            this.mListTrackObjects = null;
        }
        if (mListTrackObjects != null && mListTrackObjects.size() > 0) {
        	listAdTrackObjects.clear();
        	NativeAd mNativeAd = NativeAdsMng.getInstance().getNativeAd();
        	// With no loaded native ad, banner-type tracks are set aside: results [A, Ad, B] give
        	// an entry (1, Ad) and leave [A, B]. The index comes from indexOf before any removal,
        	// so it refers to the original order.
        	if(mNativeAd == null || !mNativeAd.isAdLoaded()){
        		for (TrackObject mTrackObject : mListTrackObjects) {
    				if(!StringUtils.isEmptyString(mTrackObject.getBannerType())){
    					AdTrackObject mAdTrackObject = new AdTrackObject(mListTrackObjects.indexOf(mTrackObject), mTrackObject);
    					listAdTrackObjects.add(mAdTrackObject);
    				}
    			}
    			// Removal happens in a second loop because removing from a list while a for-each
    			// loop walks it throws ConcurrentModificationException.
    			for (AdTrackObject mAdTrackObject : listAdTrackObjects) {
    				mListTrackObjects.remove(mAdTrackObject.getTrackObject());
    			}
        	}
            this.mListTrackObjects = mListTrackObjects;
            mListViewSongs.setVisibility(View.VISIBLE);
            mTvNoResult.setVisibility(View.GONE);
            mTrackAdapter = new TrackAdapter(mContext, this.mListTrackObjects, mContext.mTypefaceBold,
                    mContext.mTypefaceLight, mImgTrackOptions);
            mListViewSongs.setAdapter(mTrackAdapter);
            mTrackAdapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {

                @Override
                public void onListenTrack(TrackObject mTrackObject) {
                    // Passes a shallow copy, so later page appends and ad changes to this list do
                    // not alter the list handed to playback.
                    mContext.startPlayingList(mTrackObject, (ArrayList<TrackObject>) mListTrackObjects.clone());
                }

                @Override
                public void onShowMenu(View mView, TrackObject mTrackObject) {
                    mContext.showPopupMenu(mView, mTrackObject);
                }
            });
            // Results arrived, so paging is enabled from the current page; the empty branch below
            // turns paging off.
            mListViewSongs.setAllowAddPage(true);
            mListViewSongs.setCurrentPage(currentPage);
        } else {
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
        }
    }

    public void backToHome() {
        // The fragment only leaves when isCheckBack did not consume the back press.
        if (!isCheckBack()) {
            mContext.backStack(null);
            mContext.showHideLayoutContainer(false);
        }

    }
    
    /**
     * Holds one row per trending keyword, added by addKeyword; isCheckBack also reads its child
     * count.
     */
    private LinearLayout mLayoutContentTrending;
    public void startGetTrendingSearch(){
    	// When offline, only a toast is shown and no keywords are fetched.
    	if (!ApplicationUtils.isOnline(mContext)) {
            showLoading(false, false);
            mContext.showToast(R.string.info_lose_internet);
        } else {
        	mDBTask = new DBTask(new IDBTaskListener() {
            	public ArrayList<String> mListKeywords;
				@Override
				public void onPreExcute() {
					showLoading(true, true);
					// INVISIBLE rather than GONE keeps the search box's space, so the layout does
					// not shift while keywords load.
					mEditSearch.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onPostExcute() {
					showLoading(false, false);
					mEditSearch.setVisibility(View.VISIBLE);
					// A null or empty keyword list hides the trending section.
					startAddKeywords(mListKeywords);
				}
				
				@Override
				public void onDoInBackground() {
					// Runs off the UI thread; the field is read only after this step finishes, in
					// onPostExcute.
					mListKeywords = LugeSoftNetUtils.getListKeywords(mContext);
				}
			});
        	mDBTask.execute();
        }
    }

	private void startAddKeywords(ArrayList<String> mListKeywords) {
		if (mListKeywords != null && mListKeywords.size() > 0) {
			showHideLayoutTrending(true);
			for (String mString : mListKeywords) {
				addKeyword(mString);
			}
		}else{
			showHideLayoutTrending(false);
		}
	}

	private void addKeyword(final String mKeyword) {
		if (mKeyword != null) {
			// The row is inflated without a parent, so its layout parameters are supplied
			// explicitly when it is added below.
			View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trending, null);
			TextView mTvKeyword = (TextView) convertView.findViewById(R.id.tv_trending);
			mTvKeyword.setTypeface(mContext.mTypefaceBold);
			mTvKeyword.setText(mKeyword);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutContentTrending.addView(convertView, mLayoutParams);
			mTvKeyword.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startSearch(mKeyword);
				}
			});
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running load would hand its result to the list cleared below.
        if (mDBTask != null) {
            mDBTask.cancel(true);
        }
        mImgTrackOptions = null;
        // Clears the playlist held in the shared mTotalMng, the same object FragmentSelectTrack
        // reads in findView.
        mContext.mTotalMng.setPlaylistObject(null);
        if (mListTrackObjects != null) {
            mListTrackObjects.clear();
            mListTrackObjects = null;
        }
    }

    /**
     * Asks for the page after currentPage, which advances once that page has loaded. Starting at 1,
     * the loads ask for pages 2, 3, 4 and 5, and paging stops after page 5 or an empty page.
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
					showLoading(true, false);
					mTvNoResult.setVisibility(View.GONE);
				}
				
				@Override
				public void onPostExcute() {
					// The footer and the adding-page flag are reset before the result is checked,
					// so startSearch, which does nothing while isStartAddingPage is true, works
					// again after a failed load too.
					hideFooterView();
		            mListViewSongs.setStartAddingPage(false);
		            // On a null response only a toast is shown, and the allow-add-page setting
		            // stays as it was.
		            if(mTotalData == null){
		            	mContext.showToast(R.string.info_server_error);
		            }else{
		            	ArrayList<TrackObject> mListObjects = mTotalData.getListTrackObjects();
		            	 if (mListObjects != null && mListObjects.size() > 0) {
		                     currentPage++;
		                     mListViewSongs.setCurrentPage(currentPage);
		                     for (TrackObject mTrackObject : mListObjects) {
		                         mListTrackObjects.add(mTrackObject);
		                     }
		                     if (mTrackAdapter != null) {
		                         mTrackAdapter.notifyDataSetChanged();
		                     }
		                 }
		                 if ((currentPage >= 5) || (mListObjects == null) || (mListObjects.size() == 0)) {
		                     mListViewSongs.setAllowAddPage(false);
		                 } else {
		                     mListViewSongs.setAllowAddPage(true);
		                 }
		            }
				}
				
				@Override
				public void onDoInBackground() {
		            // Requests currentPage + 1, while currentPage itself advances only in
		            // onPostExcute, so a failed load asks for the same page again next time.
		            mTotalData = LugeSoftNetUtils.getListTrackObjects(mContext, mKeyword, currentPage + 1);
		            if (mTotalData != null) {
		                SettingObject mSettingObject = mTotalData.getSettingObject();
		                if (mSettingObject != null) {
		                    // Any settings returned with the tracks are stored in the shared
		                    // mTotalMng.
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
        // isCheckBack reads this footer's visibility to tell whether a page load is running.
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

    public void reset() {
        currentPage = 1;
        mListViewSongs.onResetData(false);
    }

    private void startSearch(String keyword) {
        // The keyboard is hidden before any check, so it closes even when the search is rejected.
        ApplicationUtils.hiddenVirtualKeyboard(mContext, mEditSearch);
        if (StringUtils.isEmptyString(keyword)) {
            mContext.showToast(R.string.info_empty);
        } else if (!ApplicationUtils.isOnline(mContext)) {
            mContext.showToast(R.string.info_lose_internet);
        }else{
        	// While a page is being appended, a new search is dropped silently, with no toast, and
        	// paging is not reset.
        	if(!mListViewSongs.isStartAddingPage()){
        		reset();
        		mContext.increaseButtonClick();
                // Stored before the task starts, so both the background step and later page loads
                // use this keyword.
                mKeyword = keyword;
                mTvHeader.setText(mKeyword);
                mDBTask = new DBTask(new IDBTaskListener() {
                	public TotalDataObject mTotalData;
					@Override
					public void onPreExcute() {
						// The first search shows the inline spinner; later searches show a dialog
						// over the results already on screen.
						if(mListViewSongs.getAdapter() == null){
							showLoading(true, true);
						}else{
							mContext.showProgressDialog();
						}
						mTvNoResult.setVisibility(View.GONE);
					}
					
					@Override
					public void onPostExcute() {
						showLoading(false, false);
						mContext.dimissProgressDialog();
						if(mTotalData == null){
							mContext.showToast(R.string.info_server_error);
						}else{
							// A response whose track list is null or empty shows the no-result
							// text through setUpInfo.
							setUpInfo(mTotalData.getListTrackObjects());
						}
					}
					
					@Override
					public void onDoInBackground() {
						 // currentPage is 1 here, because reset ran before this task was created.
						 mTotalData = LugeSoftNetUtils.getListTrackObjects(mContext, mKeyword, currentPage);
				            if (mTotalData != null) {
				                SettingObject mSettingObject = mTotalData.getSettingObject();
				                if (mSettingObject != null) {
				                    mContext.mTotalMng.setSettingObject(mSettingObject);
				                }
				            }
					}
				});
                mDBTask.execute();
        	}
        }
    }

    public void showLoading(boolean isLoading, boolean isNeedShowProgress) {
        // The spinner shows only when both flags are true, so showLoading(true, false) keeps it
        // hidden but still hides the trending section.
        mProgressBar.setVisibility((isNeedShowProgress && isLoading) ? View.VISIBLE : View.GONE);
        if (isLoading) {
            showHideLayoutTrending(false);
        }
    }
    
    public void processAdLoaded(){
    	if(mContext != null && !SettingManager.getFullPremium(mContext)){
    		// Does nothing for full-premium users, or when no tracks were set aside or no results
    		// are shown.
    		if (listAdTrackObjects != null && listAdTrackObjects.size() > 0 && mListTrackObjects != null && mListTrackObjects.size() > 0) {
				for (AdTrackObject mAdTrackObject : listAdTrackObjects) {
					try {
						// Entries go back in list order, so each insert restores the positions the
						// next one expects: stored (1, Ad1) and (3, Ad2) turn [A, B] into [A, Ad1,
						// B] and then [A, Ad1, B, Ad2]. An index past the end throws, is printed,
						// and that track is skipped.
						mListTrackObjects.add(mAdTrackObject.getIndex(), mAdTrackObject.getTrackObject());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				notifyData();
			}
    	}
    }
    
    public void processAdError(){
    	
        if(mListTrackObjects != null && mListTrackObjects.size() > 0){
        	// The iterator's own remove is used, because removing through the list during
        	// iteration would throw ConcurrentModificationException.
        	Iterator<TrackObject> mIterator = mListTrackObjects.iterator();
        	while (mIterator.hasNext()) {
        		TrackObject mTrackObject = mIterator.next();
				if(!StringUtils.isEmptyString(mTrackObject.getBannerType())){
					mIterator.remove();
				}
			}
        	notifyData();
        }
    }
    
    public void notifyData(){
    	if(mTrackAdapter != null){
    		mTrackAdapter.notifyDataSetChanged();
    	}
    }
    
    public boolean isCheckBack(){
    	// back is consumed while a page is loading or when returning from results to the trending list
    	boolean result = true;
    	if(mFooterView.getVisibility() != View.VISIBLE){
    		// Returns to trending only when trending is hidden, its container holds at least two
    		// child views and a search keyword is set; this branch clears the results and keeps
    		// result true.
    		if(mLayoutTrending.getVisibility() != View.VISIBLE && (mLayoutContentTrending.getChildCount() >= 2)
    				&& !StringUtils.isEmptyString(mKeyword)){
    			mListViewSongs.setAdapter(null);
    	        if (mListTrackObjects != null) {
    	            mListTrackObjects.clear();
    	            mListTrackObjects = null;
    	        }
    	        mListViewSongs.setVisibility(View.GONE);
    	        mTvHeader.setText(R.string.title_search);
    	        mKeyword = null;
    	        showHideLayoutTrending(true);
    	        mTvNoResult.setVisibility(View.GONE);
    	        showLoading(false, false);
    		} else {
    			// Lets backToHome pop the fragment.
    			result = false;
    		}
    	}
    	return result;
    }
   
}
