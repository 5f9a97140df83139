/*
 * Runs the full-screen music player: a two-page ViewPager holding a playlist fragment and a
 * now-playing fragment, plus shared play controls, a seek slider, shuffle and repeat toggles, a
 * blurred artwork background and an optional banner ad. Playback itself runs elsewhere: buttons
 * send action strings through startService, and the player reports back through the
 * IDBMusicPlayerListener callbacks (loading, position, state, stop, error), which this class
 * passes on to its views and both fragments. Track state is read from the MusicDataMng singleton,
 * and onCreate leaves for home when there is no playing list or current track. Premium status from
 * SettingManager decides whether an ad is loaded, and it is checked again when the screen resumes
 * after a pause.
 */
package com.zennenex.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zennenex.app.adapter.DBSlidingTripAdapter;
import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.fragment.FragmentPlayerListSongs;
import com.zennenex.app.fragment.FragmentPlayerListenMusic;
import com.zennenex.app.fragment.IDBMusicPlayerListener;
import com.zennenex.app.object.AdObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;
import com.zennenex.app.view.CircularProgressBar;
import com.zennenex.app.view.LinePageIndicator;
import com.zennenex.app.view.SliderView;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.DirectionUtils;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

public class MusicPlayerActivity extends DBFragmentActivity implements View.OnClickListener,
		IDBMusicPlayerListener{

	public static final String TAG = MusicPlayerActivity.class.getSimpleName();
	/**
	 * Page indices must match the order in which createTab adds the fragments: the playlist is
	 * added first and the now-playing page second.
	 */
	public static final int TAB_PLAYLIST_SONG_INDEX = 0;
	public static final int TAB_PLAY_SONG_INDEX = 1;

	/**
	 * Refreshed from MusicDataMng in onPlayerUpdateState; the seek and position math divide by its
	 * duration, so it goes stale when the track changes until that callback runs.
	 */
	public TrackObject mCurrentTrackObject;

	private ViewPager mViewPager;
	private DBSlidingTripAdapter mTabAdapters;
	private ArrayList<String> mListTitle = new ArrayList<String>();

	private LinePageIndicator mLineIndicator;
	private CircularProgressBar mProgressBar;

	private RelativeLayout mLayoutControl;
	/**
	 * The control bar's layout params as inflated from XML, captured in onCreate before either ad
	 * method replaces them; used while a banner is visible.
	 */
	private RelativeLayout.LayoutParams mTopSmallLayoutParams;
	/**
	 * Bottom-aligned params built in onCreate; used when no ad is shown.
	 */
	private RelativeLayout.LayoutParams mLayoutBottomParams;
	private RelativeLayout mLayoutPlay;
	private LinearLayout mLayoutContent;

	private Button mBtnPlay;
	private TextView mTvCurrentTime;
	private TextView mTvDuration;
	private SliderView mSeekbar;
	public DisplayImageOptions mImgDisplayOptions;

	/**
	 * Read from the launching intent; when true, the indicator opens on the playlist page instead
	 * of the now-playing page.
	 */
	private boolean isShowList;
	private FragmentPlayerListenMusic mFragmentListenSongs;
	private FragmentPlayerListSongs mFragmentPlaylist;

	private RelativeLayout mLayoutBackground;
	private ImageView mImgBackground;
	private AdView adView;
	private BannerAdView bannerAdView;
	private com.facebook.ads.AdView fbAbView;
	private RelativeLayout mLayoutAds;
	/**
	 * Premium flag cached at creation so checkPremimum can detect a change made while this screen
	 * was paused.
	 */
	private boolean isFullVersion;
	/**
	 * Set in onPause so that onResume rechecks premium only on a return from pause, not on the
	 * first resume after onCreate.
	 */
	private boolean isPausing;
	/**
	 * Used only to delay the blur in updateBlurEffect, so clearing all its callbacks cancels only
	 * pending blurs.
	 */
	private Handler mHandler = new Handler();
	private ImageView mCbShuffe;
	private ImageView mCbRepeat;
	/**
	 * Shallow copy of the playing list taken in onCreate; playSong reinstalls it when the shared
	 * list has been emptied.
	 */
	private ArrayList<TrackObject> mListSongs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.activity_music_player);
		HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", this);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			isShowList = mIntent.getBooleanExtra("show_list", false);
		}
		ArrayList<TrackObject> mListSongs = MusicDataMng.getInstance().getListPlayingTrackObjects();
		mCurrentTrackObject = MusicDataMng.getInstance().getCurrentTrackObject();
		// Without a list or a current track there is nothing to show, and checkStatus would fail
		// reading the duration, so the activity leaves before any view setup.
		if (mListSongs == null || mListSongs.size() == 0 || mCurrentTrackObject == null) {
			backToHome();
			return;
		}
		// The clone is shallow: later changes to the shared list's membership do not affect this
		// snapshot, but the TrackObjects are shared.
		this.mListSongs = (ArrayList<TrackObject>) mListSongs.clone();
		setUpTitle();
		createArrayFragment();

		mImgDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_rect_music_default).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mLineIndicator = (LinePageIndicator) findViewById(R.id.indicator);
		mProgressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
		mProgressBar.setVisibility(View.VISIBLE);
		mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
		mLayoutPlay = (RelativeLayout) findViewById(R.id.layout_play);
		mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
		mBtnPlay = (Button) findViewById(R.id.btn_play);
		mTvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
		mTvCurrentTime.setTypeface(mTypefaceLight);
		mTvDuration = (TextView) findViewById(R.id.tv_duration);
		mTvDuration.setTypeface(mTypefaceLight);
		mSeekbar = (SliderView) findViewById(R.id.seekBar1);
		mSeekbar.setOnValueChangedListener(new SliderView.OnValueChangedListener() {

			@Override
			public void onValueChanged(int value) {
				if (mCurrentTrackObject != null) {
					// The slider works in percent, so it is scaled by the track length, e.g. value
					// 50 on a 200000 ms track gives 50 * 200000 / 100f = 100000 ms.
					int currentPos = (int) (value * mCurrentTrackObject.getDuration() / 100f);
					onProcessSeekAudio(currentPos);
				}
			}
		});
		isFullVersion = SettingManager.getFullPremium(this);
		mCbShuffe = (ImageView) findViewById(R.id.cb_shuffle);
		mCbShuffe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				increaseButtonClick();
				// Flips the stored setting, then onPlayerUpdateStatus redraws both toggle icons
				// from the stored values.
				boolean isShuffle = SettingManager.getShuffle(MusicPlayerActivity.this);
				SettingManager.setShuffle(MusicPlayerActivity.this, !isShuffle);
				onPlayerUpdateStatus();
			}
		});
		if (SettingManager.getShuffle(this)) {
			mCbShuffe.setImageResource(R.drawable.ic_shuffle_black_36dp);
		}
		mCbRepeat = (ImageView) findViewById(R.id.cb_repeat);
		mCbRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				increaseButtonClick();
				boolean isRepeat = SettingManager.getRepeat(MusicPlayerActivity.this);
				SettingManager.setRepeat(MusicPlayerActivity.this, !isRepeat);
				onPlayerUpdateStatus();
			}
		});
		if (SettingManager.getRepeat(this)) {
			mCbRepeat.setImageResource(R.drawable.ic_repeat_one_black_36dp);
		}
		registerDownloadBroadCastReceiver();
		registerMusicPlayerBroadCastReceiver(this);
		checkStatus();
		createTab();
		// Must run after setContentView and before setUpLayoutAdmob, because showAds and hideAds
		// swap between these two param objects.
		mTopSmallLayoutParams = (RelativeLayout.LayoutParams) mLayoutControl.getLayoutParams();
		mLayoutBottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setUpBackground();
		SettingManager.setOnline(this, true);
		// Called last because the ad code relies on mLayoutControl and both layout param fields
		// being set.
		setUpLayoutAdmob();
	}

	private void setUpBackground() {
		mLayoutBackground = (RelativeLayout) findViewById(R.id.layout_bg);
		mImgBackground = (ImageView) findViewById(R.id.img_bg);
		updateBackground();
	}

	private void updateBackground() {
		// Reads the current track from MusicDataMng rather than the field, so the background
		// follows the service even before onPlayerUpdateState refreshes the field.
		TrackObject mCurrentTrackObject = MusicDataMng.getInstance().getCurrentTrackObject();
		if (mCurrentTrackObject != null) {
			String uri = mCurrentTrackObject.getArtworkUrl();
			if (!StringUtils.isEmptyString(uri)) {
				if (!uri.startsWith("http")){
					uri = "file://"+uri;
				}
				ImageLoader.getInstance().displayImage(uri, mImgBackground, mImgDisplayOptions,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								// Every branch, including failure and missing artwork, ends in
								// updateBlurEffect so the blur is redrawn over whatever image is
								// set.
								updateBlurEffect();
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
								mImgBackground.setImageResource(R.drawable.ic_rect_music_default);
								updateBlurEffect();
							}
						});
			} else {
				mImgBackground.setImageResource(R.drawable.ic_rect_music_default);
				updateBlurEffect();
			}
		} else {
			mImgBackground.setImageResource(R.drawable.ic_rect_music_default);
			updateBlurEffect();
		}
	}

	private void updateBlurEffect() {
		try {
			// Cancels any blur still waiting from an earlier track and removes the current
			// overlay, so only the newest image gets blurred.
			mHandler.removeCallbacksAndMessages(null);
			Blurry.delete(mLayoutBackground);
			// The 300 ms delay gives the ImageView time to show the new bitmap before Blurry
			// captures the layout.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						Blurry.with(MusicPlayerActivity.this).radius(25).async().sampling(1).onto(mLayoutBackground);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setUpTitle() {
		if (mCurrentTrackObject != null){
			getSupportActionBar().setTitle(mCurrentTrackObject.getTitle());
		}
	}

	private void setUpLayoutAdmob() {
		mLayoutAds = (RelativeLayout) findViewById(R.id.layout_ad);
		// Premium users get no ad and the controls move to the bottom.
		if (SettingManager.getFullPremium(this)) {
			hideAds();
			return;
		}
		// Starts with the top params; each ad branch then calls hideAds right after loadAd, so the
		// banner stays hidden until its listener's onAdLoaded calls showAds.
		mLayoutControl.setLayoutParams(mTopSmallLayoutParams);
		SettingObject mSettingObject = mTotalMng.getSettingObject();
		if (mSettingObject == null) {
			hideAds();
			return;
		}
		AdObject mPlayerAdObject = mSettingObject.getPlayerBanner();
		DBLog.d(TAG, "===========>mPlayerAdObject=" + (mPlayerAdObject != null ? mPlayerAdObject.getType() : null));
		// The ad source type string picks the SDK below: "facebook", "admob" or "heyzap", compared
		// ignoring case.
		if (!ApplicationUtils.isOnline(this) || mPlayerAdObject == null) {
			hideAds();
			return;
		}
		String type = mPlayerAdObject.getType();
		if (type.equalsIgnoreCase("facebook")) {
			fbAbView = new com.facebook.ads.AdView(this, mPlayerAdObject.getId(),
					AdSize.BANNER_HEIGHT_50);
			mLayoutAds.addView(fbAbView);

			fbAbView.setAdListener(new AdListener() {

				@Override
				public void onError(Ad ad, AdError adError) {
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Premium is read again because the purchase may finish while the ad is
					// loading.
					if (!SettingManager.getFullPremium(MusicPlayerActivity.this)) {
						showAds();
					} else {
						hideAds();
					}
				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});
			fbAbView.loadAd();
			hideAds();
		} else if (type.equalsIgnoreCase("admob")) {
			adView = new AdView(this);
			adView.setAdUnitId(mPlayerAdObject.getId());
			adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			mLayoutAds.addView(adView);
			AdRequest mAdRequest = new AdRequest.Builder().build();
			adView.setAdListener(new com.google.android.gms.ads.AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (!SettingManager.getFullPremium(MusicPlayerActivity.this)) {
						showAds();
					} else {
						hideAds();
					}
				}
			});
			adView.loadAd(mAdRequest);
			hideAds();
		} else if (type.equalsIgnoreCase("heyzap")) {
			bannerAdView = new BannerAdView(this);
			mLayoutAds.addView(bannerAdView);
			bannerAdView.setBannerListener(new HeyzapAds.BannerListener() {

				@Override
				public void onAdError(BannerAdView bannerAdView, HeyzapAds.BannerError bannerError) {
					DBLog.d(TAG, "===========>onAdError=" + bannerError.getErrorMessage());
				}

				@Override
				public void onAdLoaded(BannerAdView bannerAdView) {
					DBLog.d(TAG, "===========>onAdLoaded");
					if (!SettingManager.getFullPremium(MusicPlayerActivity.this)) {
						showAds();
					} else {
						hideAds();
					}
				}

				@Override
				public void onAdClicked(BannerAdView bannerAdView) {
				}
			});
			bannerAdView.load();
			hideAds();
		}
	}

	private void showAds() {
		mLayoutAds.setVisibility(View.VISIBLE);
		mLayoutControl.setLayoutParams(mTopSmallLayoutParams);
		// Counts an ad view through the shared manager each time a banner becomes visible.
		mTotalMng.increaseAdviews(this);
	}

	private void hideAds() {
		mLayoutAds.setVisibility(View.GONE);
		mLayoutControl.setLayoutParams(mLayoutBottomParams);
	}

	private void createTab() {
		mFragmentPlaylist = (FragmentPlayerListSongs) Fragment.instantiate(this,
				FragmentPlayerListSongs.class.getName(), null);
		mListFragments.add(mFragmentPlaylist);
		mListTitle.add(getString(R.string.title_playlist));
		mFragmentListenSongs = (FragmentPlayerListenMusic) Fragment.instantiate(this,
				FragmentPlayerListenMusic.class.getName(), null);
		mListFragments.add(mFragmentListenSongs);
		mListTitle.add(getString(R.string.title_songs));
		mTabAdapters = new DBSlidingTripAdapter(getSupportFragmentManager(), mListFragments, mListTitle);
		mViewPager.setAdapter(mTabAdapters);
		// The pager is first placed on the now-playing page; the indicator call below then
		// receives the page chosen by isShowList.
		mViewPager.setCurrentItem(TAB_PLAY_SONG_INDEX, false);
		// A limit of 2 keeps both fragments alive, so player callbacks can update them even while
		// their page is off screen.
		mViewPager.setOffscreenPageLimit(2);
		mLineIndicator.setViewPager(mViewPager, isShowList ? TAB_PLAYLIST_SONG_INDEX : TAB_PLAY_SONG_INDEX);
	}

	private void checkStatus() {
		int sessionId = 0;
		MediaPlayer mMediaPlayer = MusicDataMng.getInstance().getPlayer();
		if (mMediaPlayer != null) {
			try {
				sessionId = mMediaPlayer.getAudioSessionId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An audio session id of 0 means no usable player yet, so the loading spinner stays up and
		// the play button keeps its XML background.
		if (sessionId != 0) {
			mBtnPlay.setBackgroundResource(mMediaPlayer != null && mMediaPlayer.isPlaying() ? R.drawable.ic_pause_white_36dp
					: R.drawable.ic_play_arrow_white_36dp);
		}
		showLoading(sessionId == 0);
		// Safe only because onCreate returns earlier when mCurrentTrackObject is null.
		mTvDuration.setText(getStringFromMillis(mCurrentTrackObject.getDuration()));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_listen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backToHome();
			break;
		case R.id.action_equalizer:
			Intent mIntent = new Intent(this, EqualizerActivity.class);
			DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left,
					false, mIntent);
			break;
		}
		// The home case is also passed to super, and super's result is returned for every item.
		return super.onOptionsItemSelected(item);
	}

	private void backToHome() {
		// Without a home tab in the back stack, MainActivity is opened with a reverse slide;
		// otherwise finishing returns to it.
		if (!mTotalMng.isHasHomeTab()) {
			Intent mIntent = new Intent(this, MainActivity.class);
			DirectionUtils.changeActivity(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right,
					true, mIntent);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed (returns true) and routed through backToHome like the action bar's up
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToHome();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play:
			increaseButtonClick();
			startService(".action.TOGGLE_PLAYBACK");
			break;
		case R.id.btn_next:
			increaseButtonClick();
			// Next and previous reset the artwork rotation before asking the service to switch
			// tracks; play/pause leaves it for onPlayerUpdateState.
			stopRotationAnim();
			startService(".action.NEXT");
			break;
		case R.id.btn_prev:
			increaseButtonClick();
			stopRotationAnim();
			startService(".action.PREVIOUS");
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPausing) {
			isPausing = false;
			checkPremimum();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPausing = true;
	}

	public void checkPremimum() {
		// Acts only when premium status changed while paused; a change to premium hides the ad and
		// tells the playlist fragment, while a change back only updates the flag.
		if (isFullVersion != SettingManager.getFullPremium(this)) {
			isFullVersion = SettingManager.getFullPremium(this);
			if (isFullVersion) {
				mLayoutAds.setVisibility(View.GONE);
				mLayoutControl.setLayoutParams(mLayoutBottomParams);
				if (mFragmentPlaylist != null) {
					mFragmentPlaylist.processAdError();
				}
			}
		}
	}

	@Override
	public void onPlayerUpdateState(boolean isPlay) {
		mBtnPlay.setBackgroundResource(isPlay ? R.drawable.ic_pause_white_36dp
				: R.drawable.ic_play_arrow_white_36dp);
		if (mFragmentListenSongs != null) {
			mFragmentListenSongs.updateRotation(isPlay);
		}
		// The service may now be on another track, so the field, duration label and title are
		// refreshed.
		mCurrentTrackObject = MusicDataMng.getInstance().getCurrentTrackObject();
		if (mCurrentTrackObject != null) {
			mTvDuration.setText(getStringFromMillis(mCurrentTrackObject.getDuration()));
		}
		setUpTitle();
	}

	private void updateImagePlaying() {
		if (mFragmentListenSongs != null) {
			mFragmentListenSongs.updateInformation();
		}
	}

	private void stopRotationAnim() {
		if (mFragmentListenSongs != null) {
			mFragmentListenSongs.resetRotation(true);
		}
	}

	private void updateStatePlaylist(boolean isGoTop) {
		if (mFragmentPlaylist != null) {
			mFragmentPlaylist.notifyData(isGoTop);
		}
	}

	public void updateFavoriteInListenSong() {
		if (mFragmentListenSongs != null) {
			mFragmentListenSongs.updateFavorite();
		}
	}

	@Override
	public void onPlayerError() {
		showToast(R.string.info_play_song_error);
		showLoading(false);
		stopRotationAnim();
	}

	@Override
	public void onPlayerStop() {
		DBLog.d(TAG, "============>onPlayerStop");
		mBtnPlay.setBackgroundResource(R.drawable.ic_play_arrow_white_36dp);
		mSeekbar.setValue(0);
		mTvCurrentTime.setText(getStringFromMillis(0));
		mTvDuration.setText(getStringFromMillis(0));
		stopRotationAnim();
	}

	@Override
	public void onPlayerUpdatePos(int currentPos) {
		// Positions of zero or less are ignored; otherwise, e.g., 90000 ms of a 180000 ms track
		// gives a slider value of 50.
		if (currentPos > 0 && mCurrentTrackObject != null) {
			mTvCurrentTime.setText(getStringFromMillis(currentPos));
			int percent = (int) ((float) currentPos / (float) mCurrentTrackObject.getDuration() * 100f);
			mSeekbar.setValue(percent);
		}
	}

	public String getStringFromMillis(long millis) {
		// Integer division truncates to whole seconds, e.g. 125999 ms becomes 125 before
		// getStringDuration formats it.
		long duration = millis / 1000;
		return getStringDuration(duration);
	}

	@Override
	public void onPlayerLoading() {
		DBLog.d(TAG, "============>onPlayerLoading");
		showLoading(true);
		// Loading marks a new track, so the background, the playlist (scrolled to top) and the
		// now-playing info are all refreshed.
		updateBackground();
		updateStatePlaylist(true);
		updateImagePlaying();
	}

	@Override
	public void onPlayerStopLoading() {
		showLoading(false);
	}

	private void showLoading(boolean isShow) {
		// INVISIBLE keeps the content's space in the layout while the spinner is shown.
		mLayoutContent.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void playSong(TrackObject mTrackObject) {
		stopRotationAnim();
		ArrayList<TrackObject> mListCurrentTrack = MusicDataMng.getInstance()
				.getListPlayingTrackObjects();
		boolean isSet;
		// With a live playing list, a tap on the track already current does nothing; otherwise the
		// index is moved and playback restarted.
		if (mListCurrentTrack != null && mListCurrentTrack.size() > 0) {
			TrackObject mCurrentTrack = MusicDataMng.getInstance().getCurrentTrackObject();
			boolean isSameTrack = mCurrentTrack != null && mCurrentTrack.getId() == mTrackObject.getId();
			if (!isSameTrack) {
				// A false result leaves playback unchanged; no cache write, history broadcast or
				// PLAY action is sent.
				isSet = MusicDataMng.getInstance().setCurrentIndex(mTrackObject);
				if (isSet) {
					mTotalMng.addSongObjectToCached(this, 2,
							mTrackObject, new IDBCallback() {

								@Override
								public void onAction() {
									// The history broadcast goes out only after the cache write
									// reports back through the callback.
									startUpdateHistory();
								}
							});
					startService(".action.PLAY");
				}
			}
		} else if (mListSongs != null && mListSongs.size() > 0) {
			// When the shared list is empty, a fresh copy of this screen's snapshot is installed
			// first so setCurrentIndex has a list to search.
			MusicDataMng.getInstance().setListPlayingTrackObjects((ArrayList<TrackObject>) mListSongs.clone());
			isSet = MusicDataMng.getInstance().setCurrentIndex(mTrackObject);
			if (isSet) {
				mTotalMng.addSongObjectToCached(this, 2, mTrackObject, new IDBCallback() {

					@Override
					public void onAction() {
						startUpdateHistory();
					}
				});
				startService(".action.PLAY");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each banner SDK view is released; only the one created by setUpLayoutAdmob is non-null.
		if (fbAbView != null) {
			fbAbView.destroy();
		}
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}
		// Removes any pending blur so its Runnable cannot run against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		try {
			if (mLayoutBackground != null){
				Blurry.delete(mLayoutBackground);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mImgDisplayOptions = null;
		if (mListTitle != null){
			mListTitle.clear();
			mListTitle = null;
		}
		if (mListSongs != null){
			// Clears only the local snapshot, because it was cloned in onCreate.
			mListSongs.clear();
			mListSongs = null;
		}
	}

	@Override
	public void onPlayerUpdateStatus() {
		mCbShuffe.setImageResource(SettingManager.getShuffle(this) ? R.drawable.ic_shuffle_black_36dp
				: R.drawable.ic_shuffle_grey600_36dp);
		mCbRepeat.setImageResource(SettingManager.getRepeat(this) ? R.drawable.ic_repeat_one_black_36dp
				: R.drawable.ic_repeat_grey600_36dp);
	}

	@Override
	public void startUpdateFavorite(int type) {
		super.startUpdateFavorite(type);
		// After the base handling, other screens are told through a broadcast carrying the type,
		// then the playlist is refreshed without scrolling and the favorite icon is updated.
		sendBroadcastPlayer(".action.ACTION_FAVORITE", type);
		updateStatePlaylist(false);
		updateFavoriteInListenSong();
	}

	@Override
	public void startUpdateHistory() {
		super.startUpdateHistory();
		sendBroadcastPlayer(".action.ACTION_HISTORY");
	}

	@Override
	public void startUpdatePlaylistHome() {
		super.startUpdatePlaylistHome();
		sendBroadcastPlayer(".action.ACTION_PLAYLIST");
	}

	@Override
	public void processDownload(long idSong, int type, String data) {
		super.processDownload(idSong, type, data);
		// Handles three download type codes; for the first two, when no home tab exists, this
		// screen does the bookkeeping itself, and all three refresh the playlist without
		// scrolling.
		if (type == 82) {
			if (!mTotalMng.isHasHomeTab()){
				processDownloadDone(idSong);
			}
			updateStatePlaylist(false);
		} else if (type == 83) {
			if (!mTotalMng.isHasHomeTab()){
				mTotalMng.removeDownloadingObject(idSong);
			}
			updateStatePlaylist(false);
		} else if (type == 84) {
			updateStatePlaylist(false);
		}
	}

	@Override
	public void startUpdateWhenDownload() {
		super.startUpdateWhenDownload();
		updateStatePlaylist(false);
	}

	@Override
	public void startDeleteSong(long id) {
		super.startDeleteSong(id);
		if (mFragmentPlaylist != null){
			mFragmentPlaylist.deleteSong(id);
		}
		updateFavoriteInListenSong();
		long mCurrentId = MusicDataMng.getInstance().getCurrentPlayingId();
		// Deleting the song now playing skips the player to the next track before the deletion is
		// broadcast with the song id.
		if (mCurrentId == id) {
			startService(".action.NEXT");
		}
		sendBroadcastPlayerWithBonus(".action.ACTION_DELETE_SONG", "KEY_SONG_ID", id);
	}
}
