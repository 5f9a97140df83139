/*
 * Shared base for the app's activities. onCreate fetches the TotalDataManager singleton, builds
 * the typefaces and initialises the image loader if it is not yet set up. onDestroy dismisses the
 * progress dialog and unregisters whichever receivers were registered. Commands reach MusicService
 * as intents whose action is the package name plus a suffix, and its broadcasts come back through
 * the two register methods. The refresh and download hooks are empty here; the popup menu, delete
 * and playlist dialogs call them after changing data, so a subclass that overrides them, as
 * MainActivity does, can refresh its lists.
 */
package com.zennenex.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.download.DBDownloadSongManager;
import com.zennenex.app.fragment.IDBMusicPlayerListener;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.playerservice.MusicService;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of every activity: shared manager, typefaces, image loader, toasts, dialogs, the track
 * popup menu, commands to MusicService and the player and download broadcasts.
 */
public class DBFragmentActivity extends AppCompatActivity {

	public static final String TAG = DBFragmentActivity.class.getSimpleName();

	/**
	 * Taken from the process-wide singleton in onCreate, so subclasses may use it only after
	 * calling super.onCreate.
	 */
	public TotalDataManager mTotalMng;

	/**
	 * Public typefaces built once per activity in onCreate; mTypefaceSologan uses the serif
	 * family.
	 */
	public Typeface mTypefaceNormal;
	public Typeface mTypefaceBold;
	public Typeface mTypefaceLight;
	public Typeface mTypefaceSologan;

	/**
	 * Stays null until a subclass calls createArrayFragment, so adding pages before that call
	 * throws.
	 */
	protected ArrayList<Fragment> mListFragments;

	/**
	 * Created on first use and then reused, so each activity has at most one loading dialog.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Non-null only while registered; it guards against registering twice and tells onDestroy
	 * whether to unregister.
	 */
	private BroadcastReceiver mPlayerReceiver;
	private BroadcastReceiver mDownloadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTotalMng = TotalDataManager.getInstance();
		// System fonts only, the app ships no font files.
		mTypefaceNormal = Typeface.create("sans-serif", Typeface.NORMAL);
		mTypefaceBold = Typeface.DEFAULT_BOLD;
		mTypefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
		mTypefaceSologan = Typeface.create("serif", Typeface.NORMAL);
		// The image loader is process-wide, so only the first activity that finds it uninitialised
		// sets it up.
		if (!ImageLoader.getInstance().isInited()) {
			mTotalMng.initImageLoader(getApplicationContext());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed here so a dialog still open is not left attached to an activity that is going
		// away.
		dimissProgressDialog();
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// each is removed only when set, then cleared so a repeat call does nothing.
		if (mPlayerReceiver != null) {
			unregisterReceiver(mPlayerReceiver);
			mPlayerReceiver = null;
		}
		if (mDownloadReceiver != null) {
			unregisterReceiver(mDownloadReceiver);
			mDownloadReceiver = null;
		}
	}

	/**
	 * Each call replaces any earlier list with an empty one that the subclass then fills with its
	 * pages.
	 */
	public void createArrayFragment() {
		mListFragments = new ArrayList<Fragment>();
	}

	/**
	 * Clears the shared data before the app closes (SplashActivity calls it right before finish).
	 */
	public void onDestroyData() {
		// Playback is stopped before the player data and the shared manager are cleared.
		stopService(new Intent(this, MusicService.class));
		MusicDataMng.getInstance().onDestroy();
		mTotalMng.onDestroy();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToastWithLongTime(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Built on first use with the loading message and cancel disabled, so only
	 * dimissProgressDialog closes it; a call while it already shows does nothing.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.info_loading));
			mProgressDialog.setCancelable(false);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Does nothing when the dialog was never built or is already hidden, which lets onDestroy call
	 * it unconditionally.
	 */
	public void dimissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * The negative button gets no callback but still closes the dialog.
	 */
	public void showFullDialog(int titleId, int msgId, int positiveId, int negativeId, IDBCallback mPositiveCallback) {
		showFullDialog(titleId, msgId, positiveId, negativeId, mPositiveCallback, null);
	}

	/**
	 * The dialog can only be left through its buttons.
	 */
	public void showFullDialog(int titleId, int msgId, int positiveId, int negativeId, final IDBCallback mPositiveCallback,
			final IDBCallback mNegativeCallback) {
		// Each button runs its callback only when one was given; the AlertDialog dismisses itself
		// after either click.
		AlertDialog mDialog = new AlertDialog.Builder(this).setTitle(titleId).setMessage(msgId)
				.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mPositiveCallback != null) {
							mPositiveCallback.onAction();
						}
					}
				}).setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mNegativeCallback != null) {
							mNegativeCallback.onAction();
						}
					}
				}).create();
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * m:ss, or h:mm:ss from one hour. For example 215 gives 3:35 and 3725 gives 1:02:05.
	 */
	public String getStringDuration(long seconds) {
		long hour = seconds / 3600;
		long minute = (seconds % 3600) / 60;
		long second = seconds % 60;
		// Hours appear only when nonzero; then minutes are zero-padded, otherwise they are
		// unpadded, so 59 seconds gives 0:59.
		if (hour > 0) {
			// Locale.US keeps the digits and separators the same whatever the device language.
			return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%d:%02d", minute, second);
	}

	/**
	 * Counts every tap in settings and hands the new total to the manager, which decides from it
	 * whether to show an interstitial; a stored 4 becomes 5, and 5 is passed.
	 */
	public void increaseButtonClick() {
		int count = SettingManager.getAMTypeButtonClick(this) + 1;
		SettingManager.setAMTypeButtonClick(this, count);
		mTotalMng.showIntertestialButtonClick(this, count);
	}

	/**
	 * The action is the package name plus the suffix, for example .action.UPDATE_EQUALIZER, so the
	 * service has to match the same prefixed string.
	 */
	public void startService(String suffix) {
		Intent mIntent = new Intent(this, MusicService.class);
		mIntent.setAction(getPackageName() + suffix);
		startService(mIntent);
	}

	/**
	 * The seek target in milliseconds travels in the KEY_POSITION extra of the .action.SEEK
	 * command.
	 */
	public void onProcessSeekAudio(int positionMs) {
		Intent mIntent = new Intent(this, MusicService.class);
		mIntent.setAction(getPackageName() + ".action.SEEK");
		mIntent.putExtra("KEY_POSITION", positionMs);
		startService(mIntent);
	}

	/**
	 * Broadcasts to receivers instead of commanding the service; this form carries no extra.
	 */
	public void sendBroadcastPlayer(String suffix) {
		sendBroadcast(new Intent(getPackageName() + suffix));
	}

	/**
	 * KEY_VALUE is the extra that MainActivity's main receiver reads from the favorite broadcast.
	 */
	public void sendBroadcastPlayer(String suffix, int value) {
		Intent mIntent = new Intent(getPackageName() + suffix);
		mIntent.putExtra("KEY_VALUE", value);
		sendBroadcast(mIntent);
	}

	/**
	 * The caller picks the extra key; the value is stored as a long, so readers must use
	 * getLongExtra.
	 */
	public void sendBroadcastPlayerWithBonus(String suffix, String key, long value) {
		Intent mIntent = new Intent(getPackageName() + suffix);
		mIntent.putExtra(key, value);
		sendBroadcast(mIntent);
	}

	/**
	 * Hands MusicService's state broadcasts (KEY_ACTION 1 to 6) to the listener.
	 */
	public void registerMusicPlayerBroadCastReceiver(final IDBMusicPlayerListener mListener) {
		// A second registration is ignored, so the first listener keeps getting events until
		// onDestroy.
		if (mPlayerReceiver != null) {
			return;
		}
		mPlayerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing KEY_ACTION reads as -1 and falls to default, so the broadcast is
				// dropped.
				switch (intent.getIntExtra("KEY_ACTION", -1)) {
				case 1:
					mListener.onPlayerLoading();
					break;
				case 2:
					mListener.onPlayerStopLoading();
					break;
				case 3:
					mListener.onPlayerError();
					break;
				case 4:
					mListener.onPlayerStop();
					break;
				case 5:
					// A missing position reads as 0, and a missing playing flag below reads as
					// false.
					mListener.onPlayerUpdatePos(intent.getIntExtra("KEY_POSITION", 0));
					break;
				case 6:
					mListener.onPlayerUpdateState(intent.getBooleanExtra("KEY_IS_PLAYING", false));
					break;
				default:
					break;
				}
			}
		};
		// Stays registered for the activity's whole life, not just while it is visible, until
		// onDestroy removes it.
		registerReceiver(mPlayerReceiver, new IntentFilter(getPackageName() + ".action.ACTION_BROADCAST_PLAYER"));
	}

	/**
	 * Hands the download progress (84), done (82) and failed (83) broadcasts to processDownload.
	 */
	public void registerDownloadBroadCastReceiver() {
		// Same guard as the player receiver: a second call keeps the existing receiver.
		if (mDownloadReceiver != null) {
			return;
		}
		mDownloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Missing extras arrive as id -1, type -1 and null data, and the overriding
				// processDownload decides what to do with them.
				processDownload(intent.getLongExtra("KEY_SONG_ID", -1), intent.getIntExtra("KEY_TYPE", -1),
						intent.getStringExtra("KEY_DATA"));
			}
		};
		registerReceiver(mDownloadReceiver, new IntentFilter(getPackageName() + ".action.ACTION_DOWNLOAD"));
	}

	/**
	 * The refresh hooks below are empty here; MainActivity overrides them to refresh its tabs and
	 * stacked screens.
	 */
	public void startUpdateFavorite(int type) {

	}

	public void startUpdateHistory() {

	}

	public void startUpdatePlaylistHome() {

	}

	/**
	 * Receives every download broadcast; with the empty body, activities that do not override it
	 * ignore downloads.
	 */
	public void processDownload(long idSong, int type, String data) {

	}

	/**
	 * The finished download becomes a downloaded favorite (<title>.mp3 in the download folder).
	 */
	public void processDownloadDone(long idSong) {
		// The track is moved to the downloaded list only if its id was still marked as
		// downloading; the refresh below runs either way. A title of Song gives the path Song.mp3.
		TrackObject mTrackObject = mTotalMng.removeDownloadingObject(idSong);
		if (mTrackObject != null) {
			mTrackObject.setPath(mTrackObject.getTitle() + ".mp3");
			mTotalMng.addDownloadedObject(this, mTrackObject);
		}
		startUpdateWhenDownload();
	}

	public void startUpdateWhenDownload() {

	}

	public void startDeleteSong(long id) {

	}

	/**
	 * Plain track menu without the Remove from playlist item.
	 */
	public void showPopupMenu(View mView, TrackObject mTrackObject) {
		createPopupMenu(mView, mTrackObject, null).show();
	}

	/**
	 * Download (allowed, and neither downloaded nor downloading), Add to playlist, Delete (when
	 * downloaded), and Remove from playlist when a remove action is given.
	 */
	protected PopupMenu createPopupMenu(View mView, final TrackObject mTrackObject, final IDBCallback mRemoveCallback) {
		PopupMenu mPopupMenu = new PopupMenu(this, mView);
		Menu mMenu = mPopupMenu.getMenu();
		// Read once and used for both the Download and the Delete items.
		boolean isDownloaded = mTotalMng.isDownloadedSong(this, mTrackObject);
		// Download is offered only when downloads are allowed and the track is neither saved nor
		// in progress, so the same track cannot be queued twice from this menu.
		if (mTotalMng.isAllowDownload() && !isDownloaded && !mTotalMng.isDownloadingSong(mTrackObject.getId())) {
			// Item ids double as the order and are matched in the click switch below, so a change
			// to one needs the same change in the other.
			mMenu.add(Menu.NONE, 1, 1, R.string.title_download);
		}
		mMenu.add(Menu.NONE, 2, 2, R.string.title_add_to_playlist);
		if (isDownloaded) {
			mMenu.add(Menu.NONE, 3, 3, R.string.title_delete);
		}
		if (mRemoveCallback != null) {
			mMenu.add(Menu.NONE, 4, 4, R.string.title_remove_from_playlist);
		}
		mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case 1:
					// Refreshes right after starting so the lists can show the track as
					// downloading.
					DBDownloadSongManager.getInstance(DBFragmentActivity.this).startDownload(mTrackObject);
					startUpdateWhenDownload();
					break;
				case 2:
					showDialogPlaylist(mTrackObject, null);
					break;
				case 3:
					// startDeleteSong runs from the manager's callback, so the refresh happens
					// only after the manager reports the delete.
					mTotalMng.deleteSong(DBFragmentActivity.this, mTrackObject, new IDBCallback() {
						@Override
						public void onAction() {
							startDeleteSong(mTrackObject.getId());
						}
					});
					break;
				case 4:
					// Reached only when item 4 was added, which needs a non-null remove callback.
					mRemoveCallback.onAction();
					break;
				default:
					break;
				}
				// Every click counts as handled, unknown ids included.
				return true;
			}
		});
		return mPopupMenu;
	}

	/**
	 * Lists the playlists (ad placeholders skipped); the button makes a new one holding the track.
	 */
	public void showDialogPlaylist(final TrackObject mTrackObject, final IDBCallback mCallback) {
		// Entries named nativead are ad placeholders; dropping them means dialog positions index
		// this filtered list, not the manager's.
		final ArrayList<PlaylistObject> mListPlaylists = new ArrayList<PlaylistObject>();
		ArrayList<PlaylistObject> mListAll = mTotalMng.getListPlaylistObjects();
		// A null list gives a dialog with no items, only the New playlist and Cancel buttons.
		if (mListAll != null) {
			for (PlaylistObject mPlaylistObject : mListAll) {
				if (!mPlaylistObject.getName().equalsIgnoreCase("nativead")) {
					mListPlaylists.add(mPlaylistObject);
				}
			}
		}
		String[] mNames = new String[mListPlaylists.size()];
		for (int i = 0; i < mNames.length; i++) {
			mNames[i] = mListPlaylists.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle(R.string.title_add_to_playlist)
				.setItems(mNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is a position in mNames, which matches mListPlaylists one to one.
						addTrackToPlaylist(mTrackObject, mListPlaylists.get(which), mCallback);
					}
				}).setPositiveButton(R.string.title_new_playlist, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The track is passed on so it lands in the playlist once that playlist is
						// created.
						showDialogEditPlaylist(false, null, mTrackObject, mCallback);
					}
				}).setNegativeButton(R.string.title_cancel, null).create().show();
	}

	/**
	 * Existence is checked before the add, so the toast and refresh happen only for a new entry,
	 * while the add call and the callback run even for a duplicate.
	 */
	private void addTrackToPlaylist(TrackObject mTrackObject, PlaylistObject mPlaylistObject, IDBCallback mCallback) {
		boolean isExisted = mPlaylistObject.isSongAlreadyExited(mTrackObject.getId());
		mTotalMng.addTrackToPlaylist(this, mTrackObject, mPlaylistObject, true);
		if (!isExisted) {
			showToast(R.string.info_add_playlist_done);
			startUpdatePlaylistHome();
		}
		if (mCallback != null) {
			mCallback.onAction();
		}
	}

	/**
	 * Name dialog for a new playlist (holding mTrackObject when given) or a rename. An empty or
	 * taken name only shows its toast.
	 */
	protected void showDialogEditPlaylist(final boolean isEdit, final PlaylistObject mPlaylistObject,
			final TrackObject mTrackObject, final IDBCallback mCallback) {
		// Starts empty for a new playlist and holds the current name for a rename; isEdit true
		// needs a non-null playlist.
		final EditText mEdPlaylistName = new EditText(this);
		if (isEdit) {
			mEdPlaylistName.setText(mPlaylistObject.getName());
		}
		new AlertDialog.Builder(this).setTitle(R.string.title_playlist_name).setView(mEdPlaylistName)
				.setPositiveButton(R.string.title_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed, so a name made only of spaces counts as empty.
						String mName = mEdPlaylistName.getText().toString().trim();
						ApplicationUtils.hiddenVirtualKeyboard(DBFragmentActivity.this, mEdPlaylistName);
						// Errors only show a toast; the dialog has already closed, so the user
						// must open it again.
						if (StringUtils.isEmptyString(mName)) {
							showToast(R.string.info_playlistname_error);
						} else if (mTotalMng.isPlaylistNameExisted(mName)) {
							showToast(R.string.info_playlist_name_existed);
						} else if (isEdit) {
							mTotalMng.editPlaylistObject(DBFragmentActivity.this, mPlaylistObject, mName);
							if (mCallback != null) {
								mCallback.onAction();
							}
						} else {
							// Created with the current time in milliseconds and the name, then
							// stored by the manager before any track is added.
							PlaylistObject mNewPlaylist = new PlaylistObject(System.currentTimeMillis(), mName);
							mTotalMng.addPlaylistObject(DBFragmentActivity.this, mNewPlaylist);
							if (mTrackObject != null) {
								// With a track, addTrackToPlaylist gives the toast, refresh and
								// callback; without one they are done here.
								addTrackToPlaylist(mTrackObject, mNewPlaylist, mCallback);
							} else {
								startUpdatePlaylistHome();
								if (mCallback != null) {
									mCallback.onAction();
								}
							}
						}
					}
				}).setNegativeButton(R.string.title_cancel, null).create().show();
	}
}
