/*
 * Keeps the app's shared music data in memory in one lazily created singleton: genres, countries,
 * playlists, favorite, history and saved track lists, active downloads and remote settings. The
 * track and playlist lists are persisted as JSON files in a cache directory. Track lists are
 * chosen by an integer type code (1 favorites, 2 history, 5 tracks referenced by playlists), and
 * getListTracks, getFileNameSaved, resetData and saveListTrack must all agree on those codes.
 * Playlist and track-list edits change memory first and then queue the matching file write on
 * DBListExcuteAction's background queue. The same settings object drives interstitial ads,
 * native-ad placeholder rows and the premium upsell, and purchase results go to push tags,
 * Facebook and Answers analytics.
 */
package com.zennenex.app.dataMng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.heyzap.sdk.ads.HeyzapAds;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.onesignal.OneSignal;
import com.zennenex.app.DBFragmentActivity;
import com.zennenex.app.R;
import com.zennenex.app.ShowPremiumActivity;
import com.zennenex.app.ShowPremiumSubscriptionActivity;
import com.zennenex.app.android.iab.v3.TransactionDetails;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.object.AdObject;
import com.zennenex.app.object.BannerObject;
import com.zennenex.app.object.CategoryObject;
import com.zennenex.app.object.CountryObject;
import com.zennenex.app.object.DBImageLoader;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.SettingObject;
import com.zennenex.app.object.TotalDataObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.ISettingConstants;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBListExcuteAction;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.DateTimeUtils;
import com.ypyproductions.utils.IOUtils;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type codes used here: 1 favorites (also where finished downloads are recorded), 2 history, 5
 * saved tracks for playlists, and 6 only in getRealSizeOfPlaylist for the playlist list. Any other
 * code maps to a null track list.
 */
public class TotalDataManager implements IVoleMusicConstants, ISettingConstants {
	public static final String TAG = TotalDataManager.class.getSimpleName();
	/**
	 * Built on the first getInstance call; onDestroy sets it back to null, so the next call builds
	 * a fresh manager with empty state.
	 */
	private static TotalDataManager totalDataManager;

	private ArrayList<CategoryObject> listGenreObjects;
	
	private ArrayList<CountryObject> listCountryObjects;

	/**
	 * Created eagerly, unlike the other lists, which stay null until a setter or read method
	 * installs them. Most methods treat a null list as not loaded and skip their work. It is
	 * locked while adding or removing, so the five-slot limit check and the insert happen
	 * together.
	 */
	private ArrayList<TrackObject> listDownloadingObjects = new ArrayList<>();

	private ArrayList<PlaylistObject> listPlaylistObjects;

	/**
	 * Tracks referenced by any playlist (type 5, saved as tracks.dat); playlists read from disk
	 * are relinked to these objects by their track ids.
	 */
	private ArrayList<TrackObject> listSavedTrackObjects;

	/**
	 * Type 1 list, saved as favorite.dat; addDownloadedObject records finished downloads here, and
	 * isDownloadedSong requires a track to be in it.
	 */
	private ArrayList<TrackObject> listFavoriteObject;

	private ArrayList<TrackObject> listHistoryObject;

	private ArrayList<TrackObject> listTopMusicObjects;

	private BannerObject bannerObject;
	private ImageLoaderConfiguration config;

	/**
	 * Copied from the settings by setSettingObject and reset to false by onDestroy.
	 */
	private boolean isAllowDownload;

	private SettingObject settingObject;
	
	private PlaylistObject playlistObject;
	
	private CategoryObject categoryObject;
	
	private boolean hasHomeTab;
	
	private double priceItem12;
	
	private double priceItem6;
	
	private double priceItem1;
	
	private String currency;
	
	/**
	 * Not synchronized: the first caller builds the instance, and a call after onDestroy builds a
	 * new one.
	 */
	public static TotalDataManager getInstance() {
		if (totalDataManager == null) {
			totalDataManager = new TotalDataManager();
		}
		return totalDataManager;
	}

	private TotalDataManager() {
		super();
	}

	/**
	 * Builds the Universal Image Loader configuration only once per manager instance, so repeated
	 * calls do nothing. onDestroy drops config, so a later instance builds it again. Images are
	 * kept at most 300 by 300 pixels in memory and on disk. The disk cache is capped at 50 * 1024
	 * * 1024 = 52,428,800 bytes with MD5-named files. Loads run FIFO at two below normal thread
	 * priority, and DBImageLoader fetches the images.
	 */
	public void initImageLoader(Context mContext) {
		if (config == null) {
			config = new ImageLoaderConfiguration.Builder(mContext).memoryCacheExtraOptions(300, 300)
					.diskCacheExtraOptions(300, 300, null).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.imageDownloader(new DBImageLoader(mContext))
					.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.writeDebugLogs()
					.build();

			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * Clears and drops the genre, country, downloading, playlist, favorite, history and top-music
	 * lists, the banner and the image-loader config, then turns downloads off and detaches the
	 * singleton. The downloading list is cleared under its own lock, so an add or remove already
	 * holding that lock finishes first.
	 */
	public void onDestroy() {
		if (listGenreObjects != null) {
			listGenreObjects.clear();
			listGenreObjects = null;
		}
		
		if(listCountryObjects != null){
			listCountryObjects.clear();
			listCountryObjects = null;
		}

		if (listDownloadingObjects != null) {
			synchronized (listDownloadingObjects) {
				listDownloadingObjects.clear();
				listDownloadingObjects = null;
			}
		}

		if (listPlaylistObjects != null) {
			listPlaylistObjects.clear();
			listPlaylistObjects = null;
		}

		if (listFavoriteObject != null) {
			listFavoriteObject.clear();
			listFavoriteObject = null;
		}

		if (listHistoryObject != null) {
			listHistoryObject.clear();
			listHistoryObject = null;
		}

		if (listTopMusicObjects != null) {
			listTopMusicObjects.clear();
			listTopMusicObjects = null;
		}

		bannerObject = null;

		config = null;

		isAllowDownload = false;

		totalDataManager = null;
	}

	/**
	 * A null argument clears the field but leaves isAllowDownload at its last value; otherwise the
	 * download flag follows the new settings.
	 */
	public void setSettingObject(SettingObject mSettingObject) {
		settingObject = null;
		settingObject = mSettingObject;
		if (mSettingObject != null) {
			setAllowDownload(settingObject.isAllowDownload());
		}
	}

	public ArrayList<CategoryObject> getListGenreObjects() {
		return listGenreObjects;
	}
	
	/**
	 * Marks every country whose code equals the given one, ignoring case, as selected and
	 * deselects the rest, so with unique codes exactly one stays selected. The argument must be
	 * non-null whenever the list has entries.
	 */
	public void selectCountry(CountryObject mCountryObject) {
		if (listCountryObjects != null && listCountryObjects.size() > 0) {
			for (CountryObject mCObject : listCountryObjects) {
				if(mCObject.getCode().equalsIgnoreCase(mCountryObject.getCode())){
					mCObject.setSelect(true);
				}else {
					mCObject.setSelect(false);
				}
			}
		}
		
	}

	public void setListGenreObjects(ArrayList<CategoryObject> listGenreObjects) {
		this.listGenreObjects = listGenreObjects;
	}

	public boolean isAllowDownload() {
		return isAllowDownload;
	}

	public void setAllowDownload(boolean isAllowDownload) {
		this.isAllowDownload = isAllowDownload;
	}
	
	public ArrayList<CountryObject> getListCountryObjects() {
		return listCountryObjects;
	}

	/**
	 * Linear search ignoring case; returns the first match, or null when the list is missing, is
	 * empty or has no such code.
	 */
	public CountryObject getCountryObject(String code) {
		if (listCountryObjects != null && listCountryObjects.size() > 0) {
			for (CountryObject mCObject : listCountryObjects) {
				if(mCObject.getCode().equalsIgnoreCase(code)){
					return mCObject;
				}
			}
		}
		return null;
		
	}

	public ArrayList<PlaylistObject> getListPlaylistObjects() {
		return listPlaylistObjects;
	}

	public void setListPlaylistObjects(ArrayList<PlaylistObject> listPlaylistObjects) {
		this.listPlaylistObjects = listPlaylistObjects;
	}

	/**
	 * The playlist is added to the list under its lock at once, then the playlists.dat write is
	 * queued, so callers see the new playlist before it reaches disk. The call is ignored while
	 * the list is unread or when the playlist is null.
	 */
	public void addPlaylistObject(final Context mContext, final PlaylistObject mPlaylistObject) {
		if (listPlaylistObjects != null && mPlaylistObject != null) {
			synchronized (listPlaylistObjects) {
				listPlaylistObjects.add(mPlaylistObject);
			}

			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					savePlaylistObjects(mContext);
				}
			});

		}
	}

	/**
	 * Compares exactly and case-sensitively, unlike the case-insensitive checks elsewhere: "Rock"
	 * and "rock" count as different names. An empty name reports false, so it is never treated as
	 * taken.
	 */
	public boolean isPlaylistNameExisted(String name) {
		if (StringUtils.isEmptyString(name)) {
			return false;
		}

		if (listPlaylistObjects != null && listPlaylistObjects.size() > 0) {
			for (PlaylistObject mPlaylistObject : listPlaylistObjects) {
				if (mPlaylistObject.getName().equals(name)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Renames in place without checking for a duplicate name. An empty new name, or a list that
	 * has not been read yet, leaves the playlist untouched and saves nothing.
	 */
	public void editPlaylistObject(final Context mContext, PlaylistObject mPlaylistObject, String newName) {
		if (listPlaylistObjects != null && mPlaylistObject != null && !StringUtils.isEmptyString(newName)) {
			mPlaylistObject.setName(newName);

			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					savePlaylistObjects(mContext);
				}
			});
		}
	}

	/**
	 * The playlist is removed before the scan, so the inner loop sees only the remaining
	 * playlists, and a track leaves the saved-track list only when no other playlist holds its id.
	 * Example: track 7 is in playlists A and B; removing A keeps 7 because B has it, and removing
	 * B afterwards drops it. playlists.dat is always rewritten, but tracks.dat only when some
	 * track was dropped.
	 */
	public void removePlaylistObject(final Context mContext, PlaylistObject mPlaylistObject) {
		if (listPlaylistObjects != null && listPlaylistObjects.size() > 0) {

			listPlaylistObjects.remove(mPlaylistObject);

			boolean isNeedToSaveTrack = false;

			ArrayList<TrackObject> mListTrack = mPlaylistObject.getListTrackObjects();

			if (mListTrack != null && mListTrack.size() > 0) {
				for (TrackObject mTrackObject : mListTrack) {

					boolean isAllowRemoveToList = true;

					for (PlaylistObject mPlaylist : listPlaylistObjects) {
						if (mPlaylist.isSongAlreadyExited(mTrackObject.getId())) {
							isAllowRemoveToList = false;
							break;
						}
					}

					if (isAllowRemoveToList) {
						listSavedTrackObjects.remove(mTrackObject);
						isNeedToSaveTrack = true;
					}

				}

				// Empties the removed playlist's own track list after the scan, which only reads
				// it.
				mListTrack.clear();
			}

			// Copied into an effectively final local so the queued callback can read it.
			final boolean isSaveTracks = isNeedToSaveTrack;
			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					savePlaylistObjects(mContext);
					if (isSaveTracks) {
						saveDataInCached(mContext, 5);
					}
				}
			});
		}
	}

	/**
	 * Removes only the first playlist with this id and leaves the saved-track list unchanged,
	 * unlike the object overload. playlists.dat is rewritten even when no id matched.
	 */
	public void removePlaylistObject(final Context mContext, int playlistId) {
		if (listPlaylistObjects != null && listPlaylistObjects.size() > 0) {

			Iterator<PlaylistObject> mListIterator = listPlaylistObjects.iterator();

			while (mListIterator.hasNext()) {
				PlaylistObject playlistObject = mListIterator.next();
				if (playlistObject.getId() == playlistId) {
					mListIterator.remove();
					break;
				}
			}

			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					savePlaylistObjects(mContext);
				}
			});
		}
	}

	/**
	 * Synchronized on the manager, so it never runs alongside saveDataInCached or the manager's
	 * other synchronized methods. Native-ad placeholder playlists (name "nativead", any case) are
	 * left out, so they never reach disk. Nothing is written when ApplicationUtils.hasSDcard()
	 * reports false, and a null list writes an empty JSON array.
	 */
	public synchronized void savePlaylistObjects(Context mContext) {
		if (ApplicationUtils.hasSDcard()) {
			File mFile = getDirectoryCached(mContext);
			JSONArray mJsArray = new JSONArray();
			if (listPlaylistObjects != null) {
				for (PlaylistObject mPlaylist : listPlaylistObjects) {
					if(!mPlaylist.getName().equalsIgnoreCase("nativead")){
						mJsArray.put(mPlaylist.toJson());
					}
				}
			}

			DBLog.d(TAG, "=============>savePlaylistObjects=" + mJsArray.toString());
			IOUtils.writeString(mFile.getAbsolutePath(), "playlists.dat", mJsArray.toString());
		}
	}

	public ArrayList<TrackObject> getListTopMusicObjects() {
		return listTopMusicObjects;
	}

	/**
	 * Clears the previous list before switching, so anyone still holding the old reference sees it
	 * emptied.
	 */
	public void setListTopMusicObjects(ArrayList<TrackObject> listTopMusicObjects) {
		if (this.listTopMusicObjects != null) {
			this.listTopMusicObjects.clear();
			this.listTopMusicObjects = null;
		}

		this.listTopMusicObjects = listTopMusicObjects;
	}

	public void setListCountryObjects(ArrayList<CountryObject> listCountryObjects) {
		this.listCountryObjects = listCountryObjects;
	}

	/**
	 * Shows the main-screen interstitial unless the user is premium or the device is offline.
	 * Nothing happens until setSettingObject has supplied settings. The settings must return a
	 * non-null main interstitial, because its type is logged before showIntertestial checks it.
	 */
	public void showIntertestialMainApp(final Activity mContext) {
		if (!SettingManager.getFullPremium(mContext) && ApplicationUtils.isOnline(mContext)) {
			if (settingObject != null) {
				AdObject mMainIntertestialAd = settingObject.getMainInterstitial();
				DBLog.d(TAG, "=========>mMainIntertestialAd="+mMainIntertestialAd.getType());
				showIntertestial(mContext, mMainIntertestialAd);
			}
		}
	}

	/**
	 * Same as showIntertestialMainApp, but uses the player interstitial from the settings.
	 */
	public void showIntertestialPlayer(final Activity mContext) {
		if (!SettingManager.getFullPremium(mContext) && ApplicationUtils.isOnline(mContext)) {
			if (settingObject != null) {
				AdObject mPlayerIntertestialAd = settingObject.getPlayerInterstitial();
				DBLog.d(TAG, "=========>showIntertestialPlayer="+mPlayerIntertestialAd.getType());
				showIntertestial(mContext, mPlayerIntertestialAd);
			}
		}

	}

	/**
	 * Picks the ad network from the ad object's type, compared ignoring case: "facebook", "admob"
	 * or "heyzap"; any other type shows nothing. In every branch the view counter goes up only
	 * when the ad actually loads or shows, not when it is requested.
	 */
	private void showIntertestial(final Activity mContext, AdObject mAdObject) {
		if (mAdObject != null) {

			String type = mAdObject.getType();

			if (type.equalsIgnoreCase("facebook")) {

				// The ad object's id is the placement id. The ad is shown from the load callback
				// rather than straight away, because it can only be shown once it has loaded.
				final InterstitialAd mFbIntertestial = new InterstitialAd(mContext, mAdObject.getId());

				AdSettings.addTestDevice("967e25dacef22c28ff0219915df0e3f2");

				mFbIntertestial.setAdListener(new InterstitialAdListener() {

					@Override
					public void onError(Ad arg0, AdError arg1) {

					}

					@Override
					public void onAdLoaded(Ad arg0) {
						mFbIntertestial.show();
						increaseAdviews(mContext);
					}

					@Override
					public void onAdClicked(Ad arg0) {

					}

					@Override
					public void onInterstitialDisplayed(Ad arg0) {

					}

					// Releases the ad's resources once the user closes it.
					@Override
					public void onInterstitialDismissed(Ad arg0) {
						if (mFbIntertestial != null) {
							mFbIntertestial.destroy();
						}

					}
				});

				mFbIntertestial.loadAd();
			} else if (type.equalsIgnoreCase("admob")) {
				// Built on the application context with the ad object's id as the unit id. The
				// listener is attached after loadAd is called; it shows the ad and counts the view
				// when loading completes.
				final com.google.android.gms.ads.InterstitialAd admob = new com.google.android.gms.ads.InterstitialAd(
						mContext.getApplicationContext());

				admob.setAdUnitId(mAdObject.getId());

				AdRequest adRequestPlayer = new AdRequest.Builder().build();

				admob.loadAd(adRequestPlayer);

				admob.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();

						admob.show();
						
						increaseAdviews(mContext);

					}

				});
			} else if (type.equalsIgnoreCase("heyzap")) {
				// Heyzap displays at once, and the status listener counts a view only when onShow
				// fires.
				com.heyzap.sdk.ads.InterstitialAd.display(mContext);

				com.heyzap.sdk.ads.InterstitialAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {

					@Override
					public void onShow(String arg0) {
						increaseAdviews(mContext);

					}

					@Override
					public void onHide(String arg0) {

					}

					@Override
					public void onFailedToShow(String arg0) {

					}

					@Override
					public void onFailedToFetch(String arg0) {

					}

					@Override
					public void onClick(String arg0) {

					}

					@Override
					public void onAvailable(String arg0) {

					}

					@Override
					public void onAudioStarted() {

					}

					@Override
					public void onAudioFinished() {

					}
				});
			}
		}
	}

	/**
	 * Views by premium users are not counted. The counter is kept through SettingManager's
	 * banner-loaded setting, and each increment then checks the premium prompt. Example: a stored
	 * 5 becomes 6, and with countForBannerDidLoad 3 the prompt opens.
	 */
	public void increaseAdviews(Activity mContext) {
		if (!SettingManager.getFullPremium(mContext)) {
			int adview = SettingManager.getAMTypeBannerLoaded(mContext);
			adview++;
			SettingManager.setAMTypeBannerLoaded(mContext, adview);
			checkShowDialogPremium(mContext, adview, false);
		}
	}
	
	/**
	 * Opens the premium screen when in-app purchase is enabled and watchCount is a positive
	 * multiple of countForBannerDidLoad, or when isForce is set; && binds tighter than ||, so
	 * isForce alone is enough. Example: with 3 it opens at 3, 6 and 9, but not at 0 or 4. The
	 * count must be nonzero whenever watchCount is positive, since % by zero throws
	 * ArithmeticException.
	 */
	public void checkShowDialogPremium(final Activity mContext, int watchCount, boolean isForce) {
		if(settingObject != null){
			if(settingObject.isInAppPurchaseEnabled()){
				int countForBannerDidLoad = settingObject.getCountForBannerDidLoad();
				if (watchCount > 0 && watchCount % countForBannerDidLoad == 0 || isForce) {
					// The activity start is posted to the UI thread, so callers on any thread can
					// use this. A one-time purchase opens ShowPremiumActivity with KEY_TYPES set
					// to "popup"; a subscription opens ShowPremiumSubscriptionActivity.
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!settingObject.isInAppPurchaseTypeSubscription()){
								Intent mIntent = new Intent(mContext, ShowPremiumActivity.class);
								mIntent.putExtra("KEY_TYPES", "popup");
								mContext.startActivity(mIntent);
							}else {
								Intent mIntent = new Intent(mContext, ShowPremiumSubscriptionActivity.class);
								mContext.startActivity(mIntent);
							}
						}
					});
				} 
			}
		}
	}

	/**
	 * Every countForPlayerOpened-th player opening shows the player interstitial. Example: with 4,
	 * watch counts 4 and 8 show it, while 5 and 0 do not. The count must be nonzero for a positive
	 * watchCount.
	 */
	public void showIntertestialPlayer(final Activity mContext, int watchCount) {
		if (!SettingManager.getFullPremium(mContext) && settingObject != null) {
			int countForPlayerOpened = settingObject.getCountForPlayerOpened();
			if (watchCount > 0 && watchCount % countForPlayerOpened == 0) {
				showIntertestialPlayer(mContext);
			}
		}

	}

	/**
	 * Same rule with countForButtonClick, except that it shows the main-app interstitial.
	 */
	public void showIntertestialButtonClick(Activity mContext, int watchCount) {
		if (!SettingManager.getFullPremium(mContext) && settingObject != null) {
			int countForButtonClick = settingObject.getCountForButtonClick();
			if (watchCount > 0 && watchCount % countForButtonClick == 0) {
				showIntertestialMainApp(mContext);
			}
		}

	}

	/**
	 * Allows at most five downloads at once: with five or more entries it runs the error callback
	 * and returns false. A track whose id is already downloading also returns false, but without
	 * the callback, so only the callback tells a full queue apart from a duplicate. It returns
	 * false as well when the list was dropped by onDestroy or the track is null.
	 */
	public boolean addDownloadingObject(TrackObject mDownloadObject, IDBCallback mCallbackError) {
		if (listDownloadingObjects != null && mDownloadObject != null) {
			synchronized (listDownloadingObjects) {

				int size = listDownloadingObjects.size();

				if (size >= 5) {
					if (mCallbackError != null) {
						mCallbackError.onAction();
					}
					return false;
				} else {
					boolean isDowloadingOfSong = isDownloadingSong(mDownloadObject.getId());
					if (!isDowloadingOfSong) {
						// Cloned before storing, so later edits to the caller's object do not
						// change the entry; removal therefore matches by id.
						mDownloadObject = mDownloadObject.clone();
						listDownloadingObjects.add(mDownloadObject);
						return true;
					}
				}
			}

		}

		return false;
	}

	/**
	 * Delegates to the id overload. Both are synchronized on the manager, and the lock is
	 * reentrant, so the nested call does not block.
	 */
	public synchronized void removeDownloadingObject(TrackObject mDownloadObject) {
		if (listDownloadingObjects != null && listDownloadingObjects.size() > 0 && mDownloadObject != null) {
			removeDownloadingObject(mDownloadObject.getId());
		}
	}

	/**
	 * Returns the removed entry (the stored clone) so the caller can read its final state. Returns
	 * null when no entry has this id or the list is empty or dropped.
	 */
	public synchronized TrackObject removeDownloadingObject(long id) {
		if (listDownloadingObjects != null && listDownloadingObjects.size() > 0) {
			synchronized (listDownloadingObjects) {
				Iterator<TrackObject> mIterator = listDownloadingObjects.iterator();
				while (mIterator.hasNext()) {
					TrackObject mDownloadObject = mIterator.next();
					if (mDownloadObject.getId() == id) {
						mIterator.remove();
						return mDownloadObject;
					}
				}
			}

		}
		return null;
	}

	/**
	 * Records a finished download in the favorites list (type 1). An entry with the same id only
	 * takes the new artwork URL and file path and keeps its position; a new track is cloned and
	 * put first. favorite.dat is then rewritten in the background. Nothing happens before the
	 * favorites list is loaded.
	 */
	public void addDownloadedObject(final Activity mContext, final TrackObject mTrackObject) {
		if (listFavoriteObject != null && mTrackObject != null) {
			synchronized (listFavoriteObject) {

				TrackObject mOldSong = getTrack(1, mTrackObject.getId());

				if (mOldSong != null) {
					mOldSong.setArtworkUrl(mTrackObject.getArtworkUrl());
					mOldSong.setPath(mTrackObject.getPath());
				} else {
					listFavoriteObject.add(0, mTrackObject.clone());
				}

				DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

					@Override
					public void onAction() {
						saveDataInCached(mContext, 1);
					}
				});
			}
		}
	}

	/**
	 * Linear search by id in the list picked by type; null for an unknown type, an empty list or
	 * no match.
	 */
	public TrackObject getTrack(int type, long id) {
		ArrayList<TrackObject> mLisTracks = getListTracks(type);
		if (mLisTracks != null && mLisTracks.size() > 0) {
			for (TrackObject mTrackObject : mLisTracks) {
				if (mTrackObject.getId() == id) {
					return mTrackObject;
				}
			}
		}

		return null;
	}

	/**
	 * Keeps the chosen list most-recent-first. An entry with the same id is moved to the front,
	 * and the stored object is kept rather than the argument. A new track is cloned, inserted
	 * first, and the list is capped at 100 by dropping the last item. Example: a full list of 100
	 * gains a new track, reaches 101 and loses its oldest entry. The callback runs synchronously
	 * while the list lock is held, before the file write is queued.
	 */
	public void addSongObjectToCached(final Context mContext, final int type, TrackObject mTrackObject, IDBCallback mCallback) {
		final ArrayList<TrackObject> mListTracks = getListTracks(type);
		if (mListTracks != null && mTrackObject != null) {
			synchronized (mListTracks) {

				TrackObject mOldTrackObject = getTrack(type, mTrackObject.getId());
				if (mOldTrackObject != null) {
					mListTracks.remove(mOldTrackObject);
					mListTracks.add(0, mOldTrackObject);
				} else {
					mListTracks.add(0, mTrackObject.clone());
					if (mListTracks.size() > 100) {
						mListTracks.remove(mListTracks.size() - 1);
					}
				}

				if (mCallback != null) {
					mCallback.onAction();
				}

				DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

					@Override
					public void onAction() {
						saveDataInCached(mContext, type);
					}
				});
			}
		}

	}

	/**
	 * Removes the track from favorites, which saves favorite.dat. When the matching mp3 exists, it
	 * runs the callback at once and only queues the file deletion, so the UI updates before the
	 * file is gone. The file is the track title plus ".mp3" in the download directory, the same
	 * name isDownloadedSong checks. Any exception, such as from a null track, is printed and
	 * swallowed.
	 */
	public void deleteSong(final Context mContext, TrackObject mTrackObject, IDBCallback mCallback) {

		try {
			removeFavoriteObject(mContext , mTrackObject.getId(), null);

			File mDownloadedCache = getDirectoryDownloaded(mContext);
			final File mFile = new File(mDownloadedCache, mTrackObject.getTitle() + ".mp3");

			if (mFile.exists() && mFile.isFile()) {
				if (mCallback != null) {
					mCallback.onAction();
				}

				DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

					@Override
					public void onAction() {
						mFile.delete();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback and the save run only when an entry with this id was found; otherwise the call
	 * changes nothing.
	 */
	public void removeFavoriteObject(final Context mContext, long id, IDBCallback mCallback) {
		if (listFavoriteObject != null) {
			synchronized (listFavoriteObject) {

				TrackObject mOldTrack = getTrack(1, id);

				if (mOldTrack != null) {
					listFavoriteObject.remove(mOldTrack);
					if (mCallback != null) {
						mCallback.onAction();
					}

					DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

						@Override
						public void onAction() {
							saveDataInCached(mContext, 1);
						}
					});
				}
			}
		}
	}

	/**
	 * Empties the list, then resetData installs a new list object, so references taken earlier
	 * keep pointing at the old, now empty list. The lock held is the old list's. The queued save
	 * writes the new empty list as an empty JSON object.
	 */
	public void clearAllData(final Activity mContext, final int type) {
		ArrayList<TrackObject> mListTrack = getListTracks(type);
		if (mListTrack != null) {
			synchronized (mListTrack) {
				mListTrack.clear();
				resetData(type);

				DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
					@Override
					public void onAction() {
						saveDataInCached(mContext, type);
					}
				});
			}
		}
	}

	/**
	 * Returns the live list itself, not a copy, when the keyword is empty, and null for an unknown
	 * type. Titles are lowercased with Locale.US, but the keyword is used as given, so a keyword
	 * with capitals only matches titles that hold those exact capitals. Example: "love" matches
	 * "Love Song", but "Love" does not. Rows with a banner type (ad placeholders) are never
	 * returned.
	 */
	public ArrayList<TrackObject> startFindCachedSong(String keyword, int type) {
		ArrayList<TrackObject> mListTracks = getListTracks(type);

		if (mListTracks == null || StringUtils.isEmptyString(keyword)) {
			return mListTracks;
		}

		ArrayList<TrackObject> mListResult = new ArrayList<>();
		synchronized (mListTracks) {
			int size = mListTracks.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {

					TrackObject mTrackObject = mListTracks.get(i);
					if (StringUtils.isEmptyString(mTrackObject.getBannerType()) && mTrackObject.getTitle().toLowerCase(Locale.US).contains(keyword)) {
						mListResult.add(mTrackObject);
					}

				}
			}
		}

		return mListResult;
	}

	/**
	 * Needs both the mp3 on disk and an entry with this id in favorites. Two tracks with the same
	 * title map to the same file name.
	 */
	public boolean isDownloadedSong(Context mContext, TrackObject mTrackObject){
		if (mTrackObject != null) {
			File mCacheDir = getDirectoryDownloaded(mContext);
			String nameFile = mTrackObject.getTitle() + ".mp3";
			File mFile = new File(mCacheDir, nameFile);
			if (mFile.exists() && mFile.isFile()) {
				if (isInFavoriteList(mTrackObject.getId())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks the file alone, without the favorites condition of isDownloadedSong.
	 */
	public boolean isOnlyDownloadedSong(Context mContext, TrackObject mTrackObject){
		if (mTrackObject != null) {
			File mCacheDir = getDirectoryDownloaded(mContext);
			String nameFile = mTrackObject.getTitle() + ".mp3";
			File mFile = new File(mCacheDir, nameFile);
			if (mFile.exists() && mFile.isFile()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes only the first entry with this id, under the list's lock, and reports whether one
	 * was found; nothing is saved to disk.
	 */
	public boolean removeSongFromList(ArrayList<TrackObject> listTrackObjects ,long id) {
		if (listTrackObjects != null && listTrackObjects.size() > 0) {
			synchronized (listTrackObjects) {
				Iterator<TrackObject> mIterator = listTrackObjects.iterator();
				while (mIterator.hasNext()) {
					TrackObject mTrackObject = mIterator.next();
					if (mTrackObject.getId() == id) {
						mIterator.remove();
						return true;
					}
				}
			}

		}
		return false;
	}


	/**
	 * Reads without locking; addDownloadingObject calls it while already holding the list lock.
	 */
	public boolean isDownloadingSong(long id) {
		if (listDownloadingObjects != null && listDownloadingObjects.size() > 0) {
			for (TrackObject mDownloadObject : listDownloadingObjects) {
				if (mDownloadObject.getId() == id) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Id lookup in the favorites list, which also records downloaded tracks.
	 */
	public boolean isInFavoriteList(long id) {
		if (listFavoriteObject != null && listFavoriteObject.size() > 0) {
			for (TrackObject mDownloadObject : listFavoriteObject) {
				if (mDownloadObject.getId() == id) {
					return true;
				}
			}

		}

		return false;
	}

	public void setListSavedTrackObjects(ArrayList<TrackObject> listSavedTrackObjects) {
		this.listSavedTrackObjects = listSavedTrackObjects;
	}

	/**
	 * Always installs a list, an empty one when playlists.dat is missing or holds no playlists, so
	 * the playlist methods then find a non-null list. Each playlist's stored track ids are
	 * resolved against listSavedTrackObjects, so the saved tracks (type 5) must already be read by
	 * readCached, or the playlists come up without tracks. When given an Activity, it also inserts
	 * native-ad placeholder playlists.
	 */
	public void readPlaylistCached(Context mContext) {
		File mFile = getDirectoryCached(mContext);

		String data = IOUtils.readString(mContext, mFile.getAbsolutePath(), "playlists.dat");

		ArrayList<PlaylistObject> mListPlaylist = JsonParsingUtils.parsingPlaylistObject(data);

		if (mListPlaylist != null && mListPlaylist.size() > 0) {
			setListPlaylistObjects(mListPlaylist);
		} else {
			mListPlaylist = new ArrayList<>();
			setListPlaylistObjects(mListPlaylist);
		}

		if (mListPlaylist.size() > 0) {
			for (PlaylistObject mPlaylistObject : mListPlaylist) {
				filterSongOfPlaylistId(mPlaylistObject);
			}
		}
		
		if(mContext instanceof Activity){
			checkAddNativeAdsToPlaylist((Activity) mContext);
		}
	}

	/**
	 * Counts entries that are not ad placeholders. Type 6 counts playlists not named "nativead";
	 * other types count tracks whose banner type is empty. Example: four playlists plus one
	 * placeholder give 4. An unknown track type gives 0.
	 */
	public int getRealSizeOfPlaylist(int type){
		if(type == 6){
			int count = 0;
			
			if (listPlaylistObjects != null && listPlaylistObjects.size() > 0) {
				for (PlaylistObject mPlaylistObject : listPlaylistObjects) {
					if(!mPlaylistObject.getName().equalsIgnoreCase("nativead")){
						count++;
					}
				}
				
			}
			return count;
		}else{
			ArrayList<TrackObject> mListTracks = getListTracks(type);
			int count = 0;
			
			if (mListTracks != null && mListTracks.size() > 0) {

				for (TrackObject mTrackObject : mListTracks) {
					if(StringUtils.isEmptyString(mTrackObject.getBannerType())){
						count++;
					}
				}
			}
			return count;
		}
		
	}
	
	/**
	 * For non-premium users, inserts placeholder tracks at the 1-based positions in the settings'
	 * cell-banner frequencies, and only into non-empty lists. The size is refreshed after each
	 * insert, so later positions count the placeholders already added. Example: frequencies [3, 8]
	 * on 10 tracks insert at index 2 (size 11), then at index 7 (size 12).
	 */
	public void checkAddNativeAdsToListTrack(Activity mContext , int type){
		if(!SettingManager.getFullPremium(mContext) && settingObject != null){
			ArrayList<TrackObject> mListTracks = getListTracks(type);
			
			if (mListTracks != null && mListTracks.size() > 0) {
				ArrayList<Integer> mListIndex = settingObject.getCellBannerFreq();
				int size = mListIndex.size();
				int sizeTrack = mListTracks.size();
				
				for (int i = 0; i < size; i++) {
					int indexNativeAds = mListIndex.get(i) - 1;
					
					DBLog.d(TAG, "=========>indexNativeAds="+indexNativeAds + "===>sizeTrack="+sizeTrack + "==>mListIndex.get(i)="+mListIndex.get(i));
					
					// A position beyond the current size is skipped, and one equal to the size
					// appends. A position that already holds a banner-type row gets no second
					// placeholder, so repeated calls do not stack placeholders there.
					if(sizeTrack >= indexNativeAds){
						
						TrackObject mOldTrack = null;
						
						if(indexNativeAds < sizeTrack){
							mOldTrack = mListTracks.get(indexNativeAds);
						}
						
						if(mOldTrack == null || StringUtils.isEmptyString(mOldTrack.getBannerType())){
							
							DBLog.d(TAG, "========>add index="+indexNativeAds);
							
							TrackObject mTrackObject = new TrackObject("nativead", "nativead", "nativead");
							mListTracks.add(indexNativeAds,mTrackObject);
							sizeTrack = mListTracks.size();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Applies the same insertion to the playlist list, with playlists named "nativead" as
	 * placeholders. The work runs on the UI thread and only when NativeAdsMng already holds a
	 * loaded native ad; without one nothing is inserted, and a later call is needed. The frequency
	 * list must be non-null and non-empty.
	 */
	public void checkAddNativeAdsToPlaylist(final Activity mContext){
		if(!SettingManager.getFullPremium(mContext) && settingObject != null){
			final ArrayList<Integer> mListIndex = settingObject.getCellBannerFreq();
			
			if (listPlaylistObjects.size() >= 0 && (mListIndex != null && mListIndex.size() > 0 ) ) {
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						NativeAd mNativeAds = NativeAdsMng.getInstance().getNativeAd();
						
						if(mNativeAds != null && mNativeAds.isAdLoaded()){
							int size = mListIndex.size();
							int sizePlaylist = listPlaylistObjects.size();
							
							for (int i = 0; i < size; i++) {
								int indexNativeAds = mListIndex.get(i) - 1;
								if(sizePlaylist >= indexNativeAds){
									PlaylistObject mPlaylist = null;
									
									if(indexNativeAds < sizePlaylist){
										mPlaylist = listPlaylistObjects.get(indexNativeAds);
									}
									
									if(mPlaylist == null || !mPlaylist.getName().equalsIgnoreCase("nativead")){
										PlaylistObject mPlaylistObject = new PlaylistObject("nativead");
										listPlaylistObjects.add(indexNativeAds , mPlaylistObject);
										sizePlaylist = listPlaylistObjects.size();
									}
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Directory for the JSON files playlists.dat, favorite.dat, history.dat and tracks.dat,
	 * created on demand.
	 */
	private File getDirectoryCached(Context mContext) {
		File mFile = IOUtils.getDiskCacheDir(mContext, "cache");
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		return mFile;
	}

	/**
	 * Downloads go in a folder named by the app_name string at the external storage root, created
	 * on demand.
	 */
	public File getDirectoryDownloaded(Context mContext) {
		File mFile = new File(Environment.getExternalStorageDirectory(), mContext.getString(R.string.app_name));
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		return mFile;
	}
	
	/**
	 * The images subfolder of the download directory, created on demand.
	 */
	public File getDirectoryDownloadedImg(Context mContext) {
		File mRootFile = getDirectoryDownloaded(mContext);
		File mImgFolder = new File(mRootFile,"images");
		
		if (!mImgFolder.exists()) {
			mImgFolder.mkdirs();
		}
		return mImgFolder;
	}

	/**
	 * Maps a type code to its live list field: 1 favorites, 2 history, 5 saved tracks. Any other
	 * code, including 6, gives null, and a known list may also be null until it is loaded.
	 */
	public ArrayList<TrackObject> getListTracks(int type) {
		ArrayList<TrackObject> mListResult = null;
		if (type == 1) {
			mListResult = listFavoriteObject;
		} else if (type == 2) {
			mListResult = listHistoryObject;
		} else if (type == 5) {
			mListResult = listSavedTrackObjects;
		}

		return mListResult;
	}

	/**
	 * File name for each track-list type, matching the codes in getListTracks; null for other
	 * codes.
	 */
	public String getFileNameSaved(int type) {
		String name = null;
		if (type == 1) {
			name = "favorite.dat";
		} else if (type == 2) {
			name = "history.dat";
		} else if (type == 5) {
			name = "tracks.dat";
		}

		return name;
	}

	/**
	 * Replaces the field with a new empty list rather than clearing it, so earlier references are
	 * detached from the manager.
	 */
	public void resetData(int type) {
		if (type == 1) {
			listFavoriteObject = new ArrayList<>();
		} else if (type == 2) {
			listHistoryObject = new ArrayList<>();
		} else if (type == 5) {
			listSavedTrackObjects = new ArrayList<>();
		}

	}

	/**
	 * Installs the given list as it is for the type; unknown codes are ignored.
	 */
	public void saveListTrack(int type, ArrayList<TrackObject> listTrack) {
		if (type == 1) {
			listFavoriteObject = listTrack;
		} else if (type == 2) {
			listHistoryObject = listTrack;
		} else if (type == 5) {
			listSavedTrackObjects = listTrack;
		}
	}

	/**
	 * Reads from disk only when the list is null or empty, so a non-empty in-memory list is never
	 * replaced. A missing file, a null parse result, an empty track list or a
	 * FileNotFoundException all end in a new empty list, so for known types the field is non-null
	 * afterward.
	 */
	public void readCached(Context mContext, int type) {
		ArrayList<TrackObject> mListTrackObject = getListTracks(type);

		if (mListTrackObject == null || mListTrackObject.size() <= 0) {
			File mFileCache = getDirectoryCached(mContext);
			File mFileData = new File(mFileCache, getFileNameSaved(type));
			
			if (mFileData.exists() && mFileData.isFile()) {
				try {
					FileInputStream mFileInputStream = new FileInputStream(mFileData);
					TotalDataObject mTotalDataObject = JsonParsingUtils.parsingTotalData(mContext, mFileInputStream);

					if (mTotalDataObject != null) {
						ArrayList<TrackObject> mListTracks = mTotalDataObject.getListTrackObjects();
						DBLog.d(TAG,"=========>readCached="+(mListTracks!=null?mListTracks.size():0));
						
						if (mListTracks != null && mListTracks.size() > 0) {
							saveListTrack(type, mListTracks);
							return;
						} 
					} 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
			}
			
			saveListTrack(type, new ArrayList<TrackObject>());
		}
	}

	/**
	 * Links stored ids to saved track objects: for each id, the first saved track with that id is
	 * added to the playlist, and ids with no saved track are skipped. The playlist then shares
	 * those TrackObject instances with the saved list. Does nothing while the saved list is empty.
	 */
	private void filterSongOfPlaylistId(PlaylistObject mPlaylistObject) {

		if (listSavedTrackObjects != null && listSavedTrackObjects.size() > 0) {
			ArrayList<Long> mListId = mPlaylistObject.getListTrackIds();
			if (mListId != null && mListId.size() > 0) {
				for (Long mId : mListId) {
					for (TrackObject mTrackObject : listSavedTrackObjects) {
						if (mTrackObject.getId() == mId) {
							mPlaylistObject.addTrackObject(mTrackObject);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * A track already in the playlist only produces a toast, posted to the UI thread when
	 * isShowMsg is set. Otherwise a clone goes into the playlist and, when no saved track has its
	 * id, the same clone goes into the saved-track list; then playlists.dat and tracks.dat are
	 * rewritten. listSavedTrackObjects must be loaded, since it is iterated without a null check.
	 */
	public synchronized void addTrackToPlaylist(final DBFragmentActivity mContext, TrackObject mParentTrackObject, PlaylistObject mPlaylistObject,
			boolean isShowMsg) {

		if (mParentTrackObject != null && mPlaylistObject != null) {
			if (mPlaylistObject.isSongAlreadyExited(mParentTrackObject.getId())) {
				if (isShowMsg) {
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mContext.showToast(R.string.info_song_already_playlist);
						}
					});
				}
			} else {
				TrackObject mTrackObject = mParentTrackObject.clone();
				mPlaylistObject.addTrackObject(mTrackObject);

				boolean isAllowAddToList = true;
				for (TrackObject mSavedTrackObject : listSavedTrackObjects) {
					if (mSavedTrackObject.getId() == mTrackObject.getId()) {
						isAllowAddToList = false;
						break;
					}
				}

				if (isAllowAddToList) {
					listSavedTrackObjects.add(mTrackObject);
				}

				DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

					@Override
					public void onAction() {
						savePlaylistObjects(mContext);
						saveDataInCached(mContext, 5);
					}
				});

			}
		}
	}

	/**
	 * Adds a whole new playlist and copies each of its tracks, as clones, into the saved list when
	 * no saved track has the same id. The playlist keeps its own track objects while the saved
	 * list holds the clones. Returns false only for a null playlist or before the playlist list is
	 * loaded.
	 */
	public synchronized boolean addListTrackToPlaylist(final DBFragmentActivity mContext, PlaylistObject mPlaylistObject) {
		if (mPlaylistObject != null) {

			if (listPlaylistObjects != null) {

				synchronized (listPlaylistObjects) {
					listPlaylistObjects.add(mPlaylistObject);
				}

				ArrayList<TrackObject> mListNewTrack = mPlaylistObject.getListTrackObjects();

				for (TrackObject mTrackObject : mListNewTrack) {
					boolean isAllowAddToList = true;
					for (TrackObject mSavedTrackObject : listSavedTrackObjects) {
						if (mSavedTrackObject.getId() == mTrackObject.getId()) {
							isAllowAddToList = false;
							break;
						}
					}

					if (isAllowAddToList) {
						listSavedTrackObjects.add(mTrackObject.clone());
					}
				}

				DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

					@Override
					public void onAction() {
						savePlaylistObjects(mContext);
						saveDataInCached(mContext, 5);
					}
				});

				return true;

			}

		}

		return false;
	}

	/**
	 * Removes the track from the given playlist first, so the scan over all playlists finds only
	 * other holders, and the saved track is dropped only when no playlist still has its id. The
	 * callback runs before the saved list changes and before the queued writes of playlists.dat
	 * and tracks.dat.
	 */
	public synchronized void removeTrackToPlaylist(final DBFragmentActivity mContext, TrackObject mTrackObject, PlaylistObject mPlaylistObject,
			 IDBCallback mCallback) {
		if (mTrackObject != null && mPlaylistObject != null) {
			mPlaylistObject.removeTrackObject(mTrackObject);

			boolean isAllowRemoveToList = true;

			for (PlaylistObject mPlaylist : listPlaylistObjects) {
				if (mPlaylist.isSongAlreadyExited(mTrackObject.getId())) {
					isAllowRemoveToList = false;
					break;
				}
			}

			if (mCallback != null) {
				mCallback.onAction();
			}

			DBLog.d(TAG, "============>removeTrackToPlaylist="+isAllowRemoveToList);
			if (isAllowRemoveToList) {
				listSavedTrackObjects.remove(mTrackObject);
			}

			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					savePlaylistObjects(mContext);
					saveDataInCached(mContext, 5);
				}
			});

		}
	}

	/**
	 * Reads genres from the bundled asset genre.dat; a null parse result keeps the previous list.
	 */
	public void readGenreData(Context mContext) {
		String data = IOUtils.readStringFromAssets(mContext, "genre.dat");

		ArrayList<CategoryObject> mListGenres = JsonParsingUtils.parsingGenreObject(data);

		if (mListGenres != null) {
			setListGenreObjects(mListGenres);

		}
	}

	/**
	 * Reads countries from the asset country.dat, then selects the first country whose code equals
	 * the stored country key, ignoring case.
	 */
	public void readDataCountry(Context mContext) {
		String dataCountry = IOUtils.readStringFromAssets(mContext, "country.dat");

		ArrayList<CountryObject> mListCountry = JsonParsingUtils.parsingCountryObject(dataCountry);

		if (mListCountry != null) {
			setListCountryObjects(mListCountry);
			for (CountryObject mCountryObject : mListCountry) {
				if(mCountryObject.getCode().equalsIgnoreCase(SettingManager.getKeyCountry(mContext))){
					mCountryObject.setSelect(true);
					break;
				}
			}
		}
	}

	/**
	 * Writes the chosen list as a JSON object whose "tracks" array leaves out rows with a banner
	 * type (ad placeholders). An empty or null list writes an empty object, and a JSONException
	 * while building leaves the object without tracks; either way the file is overwritten.
	 */
	public synchronized void saveDataInCached(Context mContext, int type) {
		if (ApplicationUtils.hasSDcard()) {
			File mFile = getDirectoryCached(mContext);
			JSONObject mJsonObject = new JSONObject();

			ArrayList<TrackObject> mListTracks = getListTracks(type);

			if (mListTracks != null && mListTracks.size() > 0) {
				try {
					
					JSONArray mJsArray = new JSONArray();
					for (TrackObject mTrackObject : mListTracks) {
						if(StringUtils.isEmptyString(mTrackObject.getBannerType())){
							mJsArray.put(mTrackObject.toJsonObject());
						}
					}
					
					mJsonObject.put("tracks", mJsArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			DBLog.d(TAG, "=============>saveDataInCached=" + mJsonObject.toString());
			IOUtils.writeString(mFile.getAbsolutePath(), getFileNameSaved(type), mJsonObject.toString());
		}
	}

	public SettingObject getSettingObject() {
		return settingObject;
	}

	public PlaylistObject getPlaylistObject() {
		return playlistObject;
	}

	public void setPlaylistObject(PlaylistObject playlistObject) {
		this.playlistObject = playlistObject;
	}

	public CategoryObject getCategoryObject() {
		return categoryObject;
	}

	public void setCategoryObject(CategoryObject categoryObject) {
		this.categoryObject = categoryObject;
	}
	
	public boolean isHasHomeTab() {
		return hasHomeTab;
	}

	public void setHasHomeTab(boolean hasHomeTab) {
		this.hasHomeTab = hasHomeTab;
	}
	
	/**
	 * Sets the premium flag synchronously. It then queues a background job that fetches the
	 * current OneSignal tags, adds the purchase details and sends them back, so existing tags are
	 * kept. Facebook and Answers events are logged right away, and the callback runs before the
	 * tag update finishes. transaction must be non-null, and currency must be a valid ISO 4217
	 * code, since Currency.getInstance throws IllegalArgumentException otherwise.
	 */
	public void startSubmitData(final Context mContext, final double priceValue, final String currency, final TransactionDetails transaction, final boolean isPurchase, final String mStrBuyFrom , IDBCallback mCallback) {

		SettingManager.setFullPremium(mContext, isPurchase);
		
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
			
			@Override
			public void onAction() {
				OneSignal.getTags(new OneSignal.GetTagsHandler() {
					
					@Override
					public void tagsAvailable(JSONObject tags) {
						DBLog.d(TAG, "========>Tags="+(tags!=null?tags.toString():null));
						try {
							JSONObject sendTag = tags;
							
							if(sendTag == null){
								sendTag = new JSONObject();
							}
							
							sendTag.put("isPurchased", isPurchase);
							sendTag.put("productID", transaction.productId);
							sendTag.put("price", priceValue);
							sendTag.put("priceLocale", currency);
							sendTag.put("language", Locale.getDefault().getLanguage());
							sendTag.put("country", Locale.getDefault().getCountry());
							sendTag.put("version", ApplicationUtils.getVersionName(mContext));
							sendTag.put("from", StringUtils.isEmptyString(mStrBuyFrom) ? "popup" : mStrBuyFrom);
							
							// Order id and purchase time are sent only for successful purchases; a
							// missing order id is sent as a fixed placeholder string.
							if(isPurchase && transaction != null ){
								sendTag.put("orderId", transaction.orderId == null ?"unknow" : transaction.orderId);
								if(transaction.purchaseTime != null)
									sendTag.put("purchaseTime", DateTimeUtils.convertDateToString(transaction.purchaseTime, "yyyy/MM/dd hh:mm:ss Z"));
							}
							OneSignal.sendTags(sendTag);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		
		// For a purchase, a plain Facebook purchase event is logged here on top of the detailed
		// one from logPurchaseViaFB, which also runs for cancellations.
		if(isPurchase){
			com.facebook.appevents.AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
			logger.logPurchase(BigDecimal.valueOf(priceValue), java.util.Currency.getInstance(currency));
		}
		
		logPurchaseViaFB(mContext, priceValue, currency, transaction, isPurchase);
		
		logPurchaseViaAnswer(priceValue, currency, transaction, isPurchase);
		
		if(mCallback != null){
			mCallback.onAction();
		}
	}
	
	/**
	 * The bundle's description separates "Premium" from "Canceled", so cancellations are also
	 * recorded as purchase events with their price.
	 */
	public void logPurchaseViaFB(Context mContext, final double priceValue, final String currency,final TransactionDetails transaction, final boolean isPurchase){
		DBLog.d(TAG, "========>log purchase to FB");
		AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
		Bundle mBundle = new Bundle();
		mBundle.putString("productID", transaction.productId);
		mBundle.putString("description", isPurchase ? "Premium" : "Canceled");
		mBundle.putString("gateway", "Google IAP");
		logger.logPurchase(BigDecimal.valueOf(priceValue), java.util.Currency.getInstance(currency), mBundle);
	}
	
	
	/**
	 * Reports to Crashlytics Answers with success equal to isPurchase, so a cancellation shows as
	 * an unsuccessful purchase.
	 */
	public void logPurchaseViaAnswer(final double priceValue, final String currency, final TransactionDetails transaction, final boolean isPurchase){
		DBLog.d(TAG, "========>logPurchaseViaAnswer");
		PurchaseEvent mPurchaseEvent = new PurchaseEvent();
		mPurchaseEvent.putCurrency(java.util.Currency.getInstance(currency));
		mPurchaseEvent.putItemId(transaction.productId);
		mPurchaseEvent.putSuccess(isPurchase);
		mPurchaseEvent.putItemName("Premium");
		mPurchaseEvent.putItemPrice(BigDecimal.valueOf(priceValue));
		mPurchaseEvent.putItemType("gateway");
		
		Answers.getInstance().logPurchase(mPurchaseEvent);
	}

	public double getPriceItem12() {
		return priceItem12;
	}

	public void setPriceItem12(double priceItem12) {
		this.priceItem12 = priceItem12;
	}

	public double getPriceItem6() {
		return priceItem6;
	}

	public void setPriceItem6(double priceItem6) {
		this.priceItem6 = priceItem6;
	}

	public double getPriceItem1() {
		return priceItem1;
	}

	public void setPriceItem1(double priceItem1) {
		this.priceItem1 = priceItem1;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BannerObject getBannerObject() {
		return bannerObject;
	}

	public void setBannerObject(BannerObject bannerObject) {
		this.bannerObject = bannerObject;
	}
	
	/**
	 * A lighter form of startSubmitData: it sets the premium flag and, in the background, merges
	 * only the isPurchased tag into the existing OneSignal tags, with no analytics events.
	 */
	public void processUpdatePurchase(final Context mContext ,final boolean isPurchase) {
		SettingManager.setFullPremium(mContext, isPurchase);
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
			
			@Override
			public void onAction() {
				OneSignal.getTags(new OneSignal.GetTagsHandler() {
					
					@Override
					public void tagsAvailable(JSONObject tags) {
						DBLog.d(TAG, "========>Tags="+(tags!=null?tags.toString():null));
						try {
							JSONObject sendTag = tags;
							
							if(sendTag == null){
								sendTag = new JSONObject();
							}
							
							sendTag.put("isPurchased", isPurchase);
							OneSignal.sendTags(sendTag);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		
	}
	

}
