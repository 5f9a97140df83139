/*
 * Hosts the five tab fragments in a ViewPager and a stack of screens in a FrameLayout above it.
 * mListContainerFragments mirrors that stack, and its size decides whether the container shows,
 * whether Explore may swipe to refresh and what Back does. Data changes arrive as broadcasts or
 * base-class hooks and are passed on to each tab and stacked screen that has a view, each checked
 * with isReady. startPlayingList fills the shared queue and commands MusicService before opening
 * the player. Without full premium, launch also shows the popup banner, checks the gift box and
 * shows an interstitial.
 */
package com.zennenex.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zennenex.app.adapter.DBSlidingTripAdapter;
import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.fragment.FragmentExploreHome;
import com.zennenex.app.fragment.FragmentFavoriteHome;
import com.zennenex.app.fragment.FragmentHistoryHome;
import com.zennenex.app.fragment.FragmentListTrackOfCategory;
import com.zennenex.app.fragment.FragmentPlaylistDetail;
import com.zennenex.app.fragment.FragmentPlaylistHome;
import com.zennenex.app.fragment.FragmentSearchTrack;
import com.zennenex.app.fragment.FragmentSelectTrack;
import com.zennenex.app.fragment.FragmentSettingHome;
import com.zennenex.app.fragment.FragmentTop100Track;
import com.zennenex.app.object.BannerObject;
import com.zennenex.app.object.CategoryObject;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DirectionUtils;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

/**
 * Home screen: the Explore, Playlists, Favorites, History and Settings tabs, and a container
 * above them for the screens the tabs open (Top 100, genre, search, playlist detail, select
 * tracks), kept as a stack.
 */
public class MainActivity extends DBFragmentActivity {

	public static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Public flag kept in step with the container's visibility by showHideLayoutContainer.
	 */
	public boolean isAllowSwipeToRefreshInExplore = true;
	/**
	 * Artwork options: a placeholder while loading, memory and disk cache, and RGB_565, which
	 * takes half the memory of ARGB_8888 per pixel.
	 */
	public DisplayImageOptions mTrackOptions;

	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private FrameLayout mLayoutContainer;
	private ArrayList<String> mListTitles = new ArrayList<String>();
	/**
	 * Mirrors the fragments added to layout_container, in order; the last element is the top
	 * screen.
	 */
	private ArrayList<Fragment> mListContainerFragments = new ArrayList<Fragment>();

	private FragmentExploreHome mFragmentExplore;
	private FragmentPlaylistHome mFragmentPlaylist;
	private FragmentFavoriteHome mFragmentFavorite;
	private FragmentHistoryHome mFragmentHistory;
	private FragmentSettingHome mFragmentSetting;

	private BroadcastReceiver mMainReceiver;
	private BroadcastReceiver mNativeAdReceiver;
	/**
	 * Set on the first check that finds both the settings and a gift-box ad, so the gift box is
	 * considered at most once per activity.
	 */
	private boolean isGiftBoxChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Marks the home screen as present; onDestroy clears the flag.
		mTotalMng.setHasHomeTab(true);
		mTrackOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_music_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
		mViewPager = (ViewPager) findViewById(R.id.pager_main);
		mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
		createTabs();
		// Download broadcasts reach processDownload, overridden below to refresh the lists.
		registerDownloadBroadCastReceiver();
		registerMainReceiver();
		// A launch intent whose KEY_TYPES is inapp opens the premium dialog right away.
		if (getIntent() != null && "inapp".equalsIgnoreCase(getIntent().getStringExtra("KEY_TYPES"))) {
			mTotalMng.checkShowDialogPremium(this, 0, true);
		}
		if (!SettingManager.getFullPremium(this)) {
			showPopupBanner();
			checkShowGiftBox();
			mTotalMng.showIntertestialMainApp(this);
		}
	}

	private void createTabs() {
		createArrayFragment();
		mFragmentExplore = (FragmentExploreHome) Fragment.instantiate(this, FragmentExploreHome.class.getName(), null);
		mFragmentPlaylist = (FragmentPlaylistHome) Fragment.instantiate(this, FragmentPlaylistHome.class.getName(), null);
		mFragmentFavorite = (FragmentFavoriteHome) Fragment.instantiate(this, FragmentFavoriteHome.class.getName(), null);
		mFragmentHistory = (FragmentHistoryHome) Fragment.instantiate(this, FragmentHistoryHome.class.getName(), null);
		mFragmentSetting = (FragmentSettingHome) Fragment.instantiate(this, FragmentSettingHome.class.getName(), null);
		mListFragments.add(mFragmentExplore);
		mListTitles.add(getString(R.string.title_tab_explore));
		mListFragments.add(mFragmentPlaylist);
		mListTitles.add(getString(R.string.title_tab_playlists));
		mListFragments.add(mFragmentFavorite);
		mListTitles.add(getString(R.string.title_tab_favorites));
		mListFragments.add(mFragmentHistory);
		mListTitles.add(getString(R.string.title_tab_history));
		mListFragments.add(mFragmentSetting);
		mListTitles.add(getString(R.string.title_tab_settings));
		mViewPager.setAdapter(new DBSlidingTripAdapter(getSupportFragmentManager(), mListFragments, mListTitles));
		// Every tab keeps its view, so the references above can always be refreshed.
		mViewPager.setOffscreenPageLimit(mListFragments.size() - 1);
		mTabLayout.setupWithViewPager(mViewPager);
		// The Settings tab carries a warning icon until the user has rated the app.
		if (!SettingManager.getRateApp(this)) {
			// Index 4 is Settings, the fifth tab added above; reordering the tabs means changing
			// this index and the one in checkHideWarning.
			mTabLayout.getTabAt(4).setIcon(R.drawable.ic_error_red_36dp);
		}
	}

	/**
	 * Takes the warning icon off once a rating is recorded; while still unrated nothing changes.
	 */
	public void checkHideWarning() {
		if (SettingManager.getRateApp(this)) {
			mTabLayout.getTabAt(4).setIcon((Drawable) null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			// A search screen is not stacked again when it is on top, though one lower down does
			// not stop a new one.
			if (!(getTopContainerFragment() instanceof FragmentSearchTrack)) {
				addContainerFragment(FragmentSearchTrack.class, null);
			}
			return true;
		case R.id.action_country:
			DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false,
					new Intent(this, CountryActivity.class));
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void addContainerFragment(Class<? extends Fragment> mClass, String tag) {
		Fragment mFragment = Fragment.instantiate(this, mClass.getName(), null);
		mListContainerFragments.add(mFragment);
		// commit runs later, so the new fragment has no view at first; isReady keeps refreshes
		// away from it until it does.
		getSupportFragmentManager().beginTransaction().add(R.id.layout_container, mFragment, tag).commit();
		showHideLayoutContainer(true);
	}

	private Fragment getTopContainerFragment() {
		int size = mListContainerFragments.size();
		// null when nothing is stacked.
		return size > 0 ? mListContainerFragments.get(size - 1) : null;
	}

	/**
	 * Removes the top screen of the container (the argument is unused; callers pass null).
	 */
	public void backStack(Object mObject) {
		// The list and the FragmentManager are updated together so they stay in step; visibility
		// is left to the caller, which follows with showHideLayoutContainer(false).
		Fragment mFragment = getTopContainerFragment();
		if (mFragment != null) {
			mListContainerFragments.remove(mFragment);
			getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
		}
	}

	/**
	 * The container stays shown while a screen is left in it.
	 */
	public void showHideLayoutContainer(boolean isShow) {
		// After Back pops one of two screens, the one left keeps the container visible; popping
		// the last hides it and turns swipe refresh back on.
		boolean isVisible = isShow || mListContainerFragments.size() > 0;
		mLayoutContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		isAllowSwipeToRefreshInExplore = !isVisible;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment mFragment = getTopContainerFragment();
			// The search screen may take Back itself, and when isCheckBack returns true nothing is
			// popped.
			if (mFragment instanceof FragmentSearchTrack && ((FragmentSearchTrack) mFragment).isCheckBack()) {
				return true;
			}
			if (mFragment != null) {
				backStack(null);
				showHideLayoutContainer(false);
			} else {
				// With no stacked screen, Back closes the activity.
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void goToFragmentTopTrack() {
		addContainerFragment(FragmentTop100Track.class, null);
	}

	public void goToCategory(CategoryObject mCategoryObject) {
		// The category is handed over through the shared manager; the fragment is created with no
		// arguments.
		mTotalMng.setCategoryObject(mCategoryObject);
		addContainerFragment(FragmentListTrackOfCategory.class, null);
	}

	public void goToPlaylist(PlaylistObject mPlaylistObject, String tag) {
		mTotalMng.setPlaylistObject(mPlaylistObject);
		addContainerFragment(FragmentPlaylistDetail.class, tag);
	}

	public void goToSelectTrackForPlaylist(PlaylistObject mPlaylistObject) {
		mTotalMng.setPlaylistObject(mPlaylistObject);
		addContainerFragment(FragmentSelectTrack.class, null);
	}

	/**
	 * Queues the list without its ad rows, plays mTrackObject, records it in history and opens the
	 * player; every Nth open shows the player interstitial.
	 */
	public void startPlayingList(TrackObject mTrackObject, ArrayList<TrackObject> mListTracks) {
		ArrayList<TrackObject> mListPlaying = new ArrayList<TrackObject>();
		for (TrackObject mTrack : mListTracks) {
			// Rows with a banner type or the nativead type are ad placeholders, so the queue holds
			// only tracks.
			if (StringUtils.isEmptyString(mTrack.getBannerType()) && !"nativead".equalsIgnoreCase(mTrack.getType())) {
				mListPlaying.add(mTrack);
			}
		}
		MusicDataMng.getInstance().setListPlayingTrackObjects(mListPlaying);
		// When setCurrentIndex returns false the method stops before the play command, history and
		// player screen.
		if (!MusicDataMng.getInstance().setCurrentIndex(mTrackObject)) {
			return;
		}
		startService(".action.PLAY");
		// Cached with type 2; the History tab refreshes from the manager's callback.
		mTotalMng.addSongObjectToCached(this, 2, mTrackObject, new IDBCallback() {
			@Override
			public void onAction() {
				startUpdateHistory();
			}
		});
		DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false,
				new Intent(this, MusicPlayerActivity.class));
		// The open count is kept in settings and keeps growing; the manager decides on the
		// interstitial from it, so a stored 2 becomes 3.
		int count = SettingManager.getAMTypePlayerOpen(this) + 1;
		SettingManager.setAMTypePlayerOpen(this, count);
		mTotalMng.showIntertestialPlayer(this, count);
	}

	public void onPlayPlaylist(PlaylistObject mPlaylistObject, int index) {
		ArrayList<TrackObject> mListTracks = mPlaylistObject.getListTrackObjects();
		// A missing list or out-of-range index shows the empty-playlist toast; otherwise a shallow
		// clone of the list is passed, so the playlist's own ArrayList is not the one handed to
		// startPlayingList.
		if (mListTracks != null && index >= 0 && index < mListTracks.size()) {
			startPlayingList(mListTracks.get(index), (ArrayList<TrackObject>) mListTracks.clone());
		} else {
			showToast(R.string.info_playlist_empty);
		}
	}

	/**
	 * New playlist (isEdit false, mPlaylistObject null) or rename; mCallback runs after a change.
	 */
	public void createDialogPlaylist(boolean isEdit, PlaylistObject mPlaylistObject, IDBCallback mCallback) {
		showDialogEditPlaylist(isEdit, mPlaylistObject, null, mCallback);
	}

	/**
	 * Saves the tracks of a shown playlist as a new playlist of the user under newName.
	 */
	public void saveAllPlaylist(PlaylistObject mPlaylistObject, String newName) {
		PlaylistObject mNewPlaylist = new PlaylistObject(System.currentTimeMillis(), newName);
		ArrayList<TrackObject> mListTracks = mPlaylistObject.getListTrackObjects();
		if (mListTracks != null) {
			for (TrackObject mTrackObject : mListTracks) {
				// Banner rows are skipped and each track is cloned, so the new playlist holds its
				// own TrackObjects.
				if (StringUtils.isEmptyString(mTrackObject.getBannerType())) {
					mNewPlaylist.addTrackObject(mTrackObject.clone());
				}
			}
		}
		// The toast and refresh happen only when the manager reports success.
		if (mTotalMng.addListTrackToPlaylist(this, mNewPlaylist)) {
			showToast(R.string.info_save_playlist_done);
			startUpdatePlaylistHome();
		}
	}

	public void showPopupMenu(View mView, final TrackObject mTrackObject, final PlaylistObject mPlaylistObject) {
		createPopupMenu(mView, mTrackObject, new IDBCallback() {
			@Override
			public void onAction() {
				// Removing the track refreshes the playlist tab, which also refreshes any open
				// playlist detail screens.
				mTotalMng.removeTrackToPlaylist(MainActivity.this, mTrackObject, mPlaylistObject, new IDBCallback() {
					@Override
					public void onAction() {
						startUpdatePlaylistHome();
					}
				});
			}
		}).show();
	}

	public void startBuy() {
		mTotalMng.checkShowDialogPremium(this, 0, true);
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * A fragment counts as ready once it has a view; before its view exists, or after it is
	 * destroyed, updates are skipped.
	 */
	private boolean isReady(Fragment mFragment) {
		return mFragment != null && mFragment.getView() != null;
	}

	@Override
	public void startUpdateFavorite(int type) {
		super.startUpdateFavorite(type);
		if (isReady(mFragmentFavorite)) {
			mFragmentFavorite.processRemoveFav();
		}
		notifyContainerLists();
	}

	@Override
	public void startUpdateHistory() {
		super.startUpdateHistory();
		if (isReady(mFragmentHistory)) {
			mFragmentHistory.notifyData();
		}
	}

	@Override
	public void startUpdatePlaylistHome() {
		super.startUpdatePlaylistHome();
		if (isReady(mFragmentPlaylist)) {
			mFragmentPlaylist.processAdLoaded();
		}
		// Open playlist details get true here, while notifyContainerLists passes false to them.
		for (Fragment mFragment : mListContainerFragments) {
			if (mFragment instanceof FragmentPlaylistDetail && isReady(mFragment)) {
				((FragmentPlaylistDetail) mFragment).notifyData(true);
			}
		}
	}

	/**
	 * 82 done, 83 failed (toast with the message), 84 progress; each refreshes the lists.
	 */
	@Override
	public void processDownload(long idSong, int type, String data) {
		super.processDownload(idSong, type, data);
		if (type == 82) {
			processDownloadDone(idSong);
		} else if (type == 83) {
			// Dropping the id from the downloading set lets the popup offer Download again.
			mTotalMng.removeDownloadingObject(idSong);
			if (!StringUtils.isEmptyString(data)) {
				showToast(data);
			}
			startUpdateWhenDownload();
		} else if (type == 84) {
			startUpdateWhenDownload();
		}
	}

	@Override
	public void startUpdateWhenDownload() {
		super.startUpdateWhenDownload();
		// Every tab and stacked screen that lists tracks is refreshed, since download state shows
		// in each.
		if (isReady(mFragmentExplore)) {
			mFragmentExplore.updateData();
		}
		if (isReady(mFragmentFavorite)) {
			mFragmentFavorite.processRemoveFav();
		}
		if (isReady(mFragmentHistory)) {
			mFragmentHistory.notifyData();
		}
		notifyContainerLists();
	}

	@Override
	public void startDeleteSong(long id) {
		super.startDeleteSong(id);
		// A delete changes which tracks are on the device, so it takes the same refresh as a
		// download.
		startUpdateWhenDownload();
	}

	/**
	 * Only screens with views are refreshed; other screen types, such as select track, are left
	 * alone.
	 */
	private void notifyContainerLists() {
		for (Fragment mFragment : mListContainerFragments) {
			if (!isReady(mFragment)) {
				continue;
			}
			if (mFragment instanceof FragmentTop100Track) {
				((FragmentTop100Track) mFragment).notifyData();
			} else if (mFragment instanceof FragmentListTrackOfCategory) {
				((FragmentListTrackOfCategory) mFragment).notifyData();
			} else if (mFragment instanceof FragmentSearchTrack) {
				((FragmentSearchTrack) mFragment).notifyData();
			} else if (mFragment instanceof FragmentPlaylistDetail) {
				((FragmentPlaylistDetail) mFragment).notifyData(false);
			}
		}
	}

	/**
	 * The player's favorite, history, playlist and delete broadcasts, the push's premium request
	 * and regained connectivity.
	 */
	private void registerMainReceiver() {
		mMainReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				String pkg = getPackageName();
				if ((pkg + ".action.ACTION_FAVORITE").equals(action)) {
					// A missing KEY_VALUE defaults to 7.
					startUpdateFavorite(intent.getIntExtra("KEY_VALUE", 7));
				} else if ((pkg + ".action.ACTION_HISTORY").equals(action)) {
					startUpdateHistory();
				} else if ((pkg + ".action.ACTION_PLAYLIST").equals(action)) {
					startUpdatePlaylistHome();
				} else if ((pkg + ".action.ACTION_DELETE_SONG").equals(action)) {
					// A missing song id arrives as -1.
					startDeleteSong(intent.getLongExtra("KEY_SONG_ID", -1));
				} else if ((pkg + ".action.ACTION_SHOW_DIALOG_PREMIUM").equals(action)) {
					mTotalMng.checkShowDialogPremium(MainActivity.this, 0, true);
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					// The sticky broadcast delivered on registration is not a change.
					if (!isInitialStickyBroadcast() && ApplicationUtils.isOnline(MainActivity.this) && isReady(mFragmentExplore)) {
						mFragmentExplore.startRefreshWhenLostNetWork();
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(getPackageName() + ".action.ACTION_FAVORITE");
		mFilter.addAction(getPackageName() + ".action.ACTION_HISTORY");
		mFilter.addAction(getPackageName() + ".action.ACTION_PLAYLIST");
		mFilter.addAction(getPackageName() + ".action.ACTION_DELETE_SONG");
		mFilter.addAction(getPackageName() + ".action.ACTION_SHOW_DIALOG_PREMIUM");
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered once in onCreate with no guard; onDestroy unregisters it.
		registerReceiver(mMainReceiver, mFilter);
	}

	/**
	 * Tells the lists when the native ad has loaded or failed; an ad loaded before this call is
	 * handed over at once.
	 */
	public void registerNativeAdReceiver() {
		// A second call keeps the existing receiver.
		if (mNativeAdReceiver != null) {
			return;
		}
		mNativeAdReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getBooleanExtra("KEY_IS_LOADED", false)) {
					processAdLoaded();
				} else {
					processAdError();
				}
				// Every ad result retries the gift box, since it waits for the gift-box ad to
				// exist.
				checkShowGiftBox();
			}
		};
		// Registered before the loaded ad is checked, so an ad that finishes between the two steps
		// is still caught by one path or both.
		registerReceiver(mNativeAdReceiver, new IntentFilter(getPackageName() + ".action.ACTION_NATIVE_AD"));
		NativeAd mNativeAd = NativeAdsMng.getInstance().getNativeAd();
		if (mNativeAd != null && mNativeAd.isAdLoaded()) {
			processAdLoaded();
		}
		checkShowGiftBox();
	}

	private void processAdLoaded() {
		// Playlist detail screens are not included here; they refresh only through
		// startUpdatePlaylistHome.
		if (isReady(mFragmentExplore)) {
			mFragmentExplore.startShowNativeAd(false);
		}
		if (isReady(mFragmentPlaylist)) {
			mFragmentPlaylist.processAdLoaded();
		}
		if (isReady(mFragmentFavorite)) {
			mFragmentFavorite.processAdLoaded();
		}
		if (isReady(mFragmentHistory)) {
			mFragmentHistory.processAdLoaded();
		}
		for (Fragment mFragment : mListContainerFragments) {
			if (!isReady(mFragment)) {
				continue;
			}
			if (mFragment instanceof FragmentTop100Track) {
				((FragmentTop100Track) mFragment).processAdLoaded();
			} else if (mFragment instanceof FragmentListTrackOfCategory) {
				((FragmentListTrackOfCategory) mFragment).processAdLoaded();
			} else if (mFragment instanceof FragmentSearchTrack) {
				((FragmentSearchTrack) mFragment).processAdLoaded();
			}
		}
	}

	private void processAdError() {
		if (isReady(mFragmentExplore)) {
			mFragmentExplore.processAdError();
		}
		if (isReady(mFragmentPlaylist)) {
			mFragmentPlaylist.processAdError();
		}
		if (isReady(mFragmentFavorite)) {
			mFragmentFavorite.processAdError();
		}
		if (isReady(mFragmentHistory)) {
			mFragmentHistory.processAdError();
		}
		for (Fragment mFragment : mListContainerFragments) {
			if (!isReady(mFragment)) {
				continue;
			}
			if (mFragment instanceof FragmentTop100Track) {
				((FragmentTop100Track) mFragment).processAdError();
			} else if (mFragment instanceof FragmentListTrackOfCategory) {
				((FragmentListTrackOfCategory) mFragment).processAdError();
			} else if (mFragment instanceof FragmentSearchTrack) {
				((FragmentSearchTrack) mFragment).processAdError();
			}
		}
	}

	/**
	 * The popup banner fetched at launch: its HTML in a dialog, shown once.
	 */
	private void showPopupBanner() {
		BannerObject mBannerObject = mTotalMng.getBannerObject();
		if (mBannerObject == null || StringUtils.isEmptyString(mBannerObject.getHtmlCode())) {
			return;
		}
		// Cleared before showing so the banner does not appear again when this activity is created
		// anew.
		mTotalMng.setBannerObject(null);
		WebView mWebView = new WebView(this);
		// The HTML is loaded as data with no base URL, decoded as UTF-8.
		mWebView.loadDataWithBaseURL(null, mBannerObject.getHtmlCode(), "text/html", "UTF-8", null);
		Dialog mDialog = new AlertDialog.Builder(this).setView(mWebView)
				.setPositiveButton(R.string.title_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		mDialog.show();
	}

	/**
	 * Opens the gift-box ad screen once it has loaded, at most once every giftBoxFreq seconds
	 * (settings), counted from the last time it was shown.
	 */
	private void checkShowGiftBox() {
		if (isGiftBoxChecked || SettingManager.getFullPremium(this)) {
			return;
		}
		SettingObject mSettingObject = mTotalMng.getSettingObject();
		if (mSettingObject == null || NativeAdsMng.getInstance().getNativeAdGiftBox() == null) {
			return;
		}
		isGiftBoxChecked = true;
		long now = System.currentTimeMillis();
		// Frequency is in seconds and the pivot in milliseconds, hence * 1000; with giftBoxFreq
		// 3600 and the last showing 1,800,000 ms ago, it is too soon.
		if (now - SettingManager.getPivotTimeGiftBox(this) >= mSettingObject.getGiftBoxFreq() * 1000) {
			// The pivot is updated before launching, so the next interval counts from this
			// showing.
			SettingManager.setPivotTimeGiftBox(this, now);
			startActivity(new Intent(this, NativeAdsActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag set in onCreate so the manager knows the home screen is gone.
		mTotalMng.setHasHomeTab(false);
		if (mMainReceiver != null) {
			unregisterReceiver(mMainReceiver);
			mMainReceiver = null;
		}
		if (mNativeAdReceiver != null) {
			unregisterReceiver(mNativeAdReceiver);
			mNativeAdReceiver = null;
		}
		// Drops the references; the FragmentManager tears down the fragments with the activity.
		mListContainerFragments.clear();
	}
}
