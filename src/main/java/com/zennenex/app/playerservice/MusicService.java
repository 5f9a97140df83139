/*
 * Plays the current track of MusicDataMng's queue in one MediaPlayer that is stored in
 * MusicDataMng, driven by the actions that reach onStartCommand. playTrack releases any old
 * player, builds a new one and prepares it asynchronously; onPrepared starts it, onCompletion
 * moves to the next index, and onError or a bad URI stops everything. The isLoading flag, true
 * between playTrack and onPrepared, makes seek, toggle and focus loss do nothing and keeps the
 * position loop from continuing. Loading, error, stop and play-state changes are broadcast and
 * also pushed to the widget; audio focus is requested on each start and given up only on stop.
 */
package com.zennenex.app.playerservice;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.IBinder;

import com.zennenex.app.R;
import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.setting.SettingManager;
import com.zennenex.app.widget.MusicWidgetProvider;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

/**
 * Plays MusicDataMng's queue in one MediaPlayer (kept in MusicDataMng) and reports its state as
 * pkg + ".action.ACTION_BROADCAST_PLAYER" with "KEY_ACTION": 1 loading, 2 stop loading, 3 error,
 * 4 stop, 5 position ("KEY_POSITION", ms), 6 play state ("KEY_IS_PLAYING").
 */
public class MusicService extends Service implements IMusicFocusableListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String TAG = MusicService.class.getSimpleName();

	/**
	 * Created with no looper argument, so it uses the looper of the thread that builds the
	 * service, and mUpdatePosition runs there.
	 */
	private Handler mHandler = new Handler();
	private AudioManager mAudioManager;
	private Equalizer mEqualizer;
	private boolean isLoading;

	/**
	 * A full gain restores the volume, a duckable transient loss lowers it, and a full or
	 * transient loss pauses. Any other code is ignored.
	 */
	private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				onGainedAudioFocus();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				onLostAudioFocus(true);
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
					|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				onLostAudioFocus(false);
			}
		}
	};

	/**
	 * Reschedules itself only while the check holds, so a pause, a new load or a release ends the
	 * loop without an explicit cancel. startUpdatePosition starts it again.
	 */
	private final Runnable mUpdatePosition = new Runnable() {

		@Override
		public void run() {
			MediaPlayer mPlayer = MusicDataMng.getInstance().getPlayer();
			if (mPlayer != null && !isLoading && mPlayer.isPlaying()) {
				Intent mIntent = createPlayerIntent(5);
				mIntent.putExtra("KEY_POSITION", mPlayer.getCurrentPosition());
				sendBroadcast(mIntent);
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (action == null) {
			return START_NOT_STICKY;
		}
		String pkg = getPackageName();
		// Read once per command, but only NEXT and PREVIOUS use it.
		boolean isShuffle = SettingManager.getShuffle(this);
		if (action.equals(pkg + ".action.PLAY")) {
			playTrack();
		} else if (action.equals(pkg + ".action.TOGGLE_PLAYBACK")) {
			togglePlayback();
		} else if (action.equals(pkg + ".action.NEXT")) {
			// Passes false where onCompletion passes the stored repeat setting.
			playIndex(MusicDataMng.getInstance().getNextIndex(isShuffle, false));
		} else if (action.equals(pkg + ".action.PREVIOUS")) {
			playIndex(MusicDataMng.getInstance().getPrevIndex(isShuffle));
		} else if (action.equals(pkg + ".action.SEEK")) {
			MediaPlayer mPlayer = MusicDataMng.getInstance().getPlayer();
			if (mPlayer != null && !isLoading) {
				mPlayer.seekTo(intent.getIntExtra("KEY_POSITION", 0));
			}
		} else if (action.equals(pkg + ".action.UPDATE_EQUALIZER")) {
			applyEqualizer();
		}
		return START_NOT_STICKY;
	}

	/** Next/previous past either end of the queue keeps the current track and re-sends its state. */
	private void playIndex(int index) {
		if (index >= 0) {
			MusicDataMng.getInstance().setCurrentIndex(index);
			playTrack();
		} else {
			MediaPlayer mPlayer = MusicDataMng.getInstance().getPlayer();
			// While a track is still loading this sends false, even though playback is on its way.
			sendState(mPlayer != null && !isLoading && mPlayer.isPlaying());
		}
	}

	private void playTrack() {
		// The release comes first, so the old player, equalizer and position loop are gone before
		// the current track is read. With no current track, nothing is playing and nothing is
		// broadcast.
		releasePlayer();
		TrackObject mTrackObject = MusicDataMng.getInstance().getCurrentTrackObject();
		if (mTrackObject == null) {
			return;
		}
		// Set before broadcast 1 and the widget update, because updateWidget passes isLoading to
		// the widget.
		isLoading = true;
		sendBroadcast(createPlayerIntent(1));
		updateWidget(false);
		String uri = mTrackObject.getURI(this);
		DBLog.d(TAG, "==========>playTrack uri=" + uri);
		if (StringUtils.isEmptyString(uri)) {
			onPlayError();
			return;
		}
		MediaPlayer mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		// Stored before setDataSource, so that if setDataSource or prepareAsync throws,
		// onPlayError → releasePlayer can still find and release it.
		MusicDataMng.getInstance().setPlayer(mPlayer);
		try {
			mPlayer.setDataSource(uri);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			onPlayError();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// isLoading must be false and the player started before startUpdatePosition, or the loop's
		// first check fails and it never reschedules.
		isLoading = false;
		applyEqualizer();
		requestFocus();
		mp.start();
		sendBroadcast(createPlayerIntent(2));
		sendState(true);
		startUpdatePosition();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A negative index means the end of the queue: the player is stopped and broadcast 4 is
		// sent instead of playing.
		int index = MusicDataMng.getInstance().getNextIndex(SettingManager.getShuffle(this),
				SettingManager.getRepeat(this));
		if (index >= 0) {
			MusicDataMng.getInstance().setCurrentIndex(index);
			playTrack();
		} else {
			stopPlayer();
			sendBroadcast(createPlayerIntent(4));
			updateWidget(false);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DBLog.d(TAG, "==========>onError what=" + what + " extra=" + extra);
		onPlayError();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion after it.
		return true;
	}

	private void onPlayError() {
		stopPlayer();
		sendBroadcast(createPlayerIntent(3));
		updateWidget(false);
	}

	private void togglePlayback() {
		MediaPlayer mPlayer = MusicDataMng.getInstance().getPlayer();
		// A tap while a track is preparing is dropped.
		if (isLoading) {
			return;
		}
		if (mPlayer == null) {
			// Having no player means it was never started or was released after an end or an
			// error, so the current track is loaded from the start.
			playTrack();
		} else if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mHandler.removeCallbacks(mUpdatePosition);
			sendState(false);
		} else {
			requestFocus();
			mPlayer.start();
			sendState(true);
			startUpdatePosition();
		}
	}

	/** Stored settings: on = new Equalizer(0, session), preset, then the band levels if any; off = disabled. */
	private void applyEqualizer() {
		MediaPlayer mPlayer = MusicDataMng.getInstance().getPlayer();
		if (mPlayer == null) {
			return;
		}
		try {
			releaseEqualizer();
			// Rebuilt on every call and attached to the player's audio session, so a changed
			// setting takes effect at once. It is created even when the stored setting is off,
			// only to be disabled.
			mEqualizer = new Equalizer(0, mPlayer.getAudioSessionId());
			if (SettingManager.getEqualizer(this)) {
				mEqualizer.usePreset(Short.parseShort(SettingManager.getEqualizerPreset(this)));
				String params = SettingManager.getEqualizerParams(this);
				if (!StringUtils.isEmptyString(params)) {
					String[] levels = params.split(",");
					// Stops at the shorter of the list and the band count. For example, "300,
					// -150,0" on a 5-band equalizer sets bands 0 to 2 to 300, -150 and 0, and
					// bands 3 and 4 keep the preset's levels.
					for (short i = 0; i < levels.length && i < mEqualizer.getNumberOfBands(); i++) {
						mEqualizer.setBandLevel(i, Short.parseShort(levels[i].trim()));
					}
				}
				mEqualizer.setEnabled(true);
			} else {
				mEqualizer.setEnabled(false);
			}
		} catch (Exception e) {
			// Any parse or equalizer failure ends here, leaving whatever was already applied.
			e.printStackTrace();
		}
	}

	private void releaseEqualizer() {
		if (mEqualizer != null) {
			mEqualizer.release();
			mEqualizer = null;
		}
	}

	private void startUpdatePosition() {
		// Removing the pending runnable first keeps two position loops from running at once.
		mHandler.removeCallbacks(mUpdatePosition);
		mHandler.post(mUpdatePosition);
	}

	private void releasePlayer() {
		mHandler.removeCallbacks(mUpdatePosition);
		// Cleared here so that a release in the middle of preparing does not leave toggle and seek
		// blocked.
		isLoading = false;
		releaseEqualizer();
		MediaPlayer mPlayer = MusicDataMng.getInstance().getPlayer();
		if (mPlayer != null) {
			mPlayer.release();
			MusicDataMng.getInstance().setPlayer(null);
		}
	}

	private void stopPlayer() {
		releasePlayer();
		mAudioManager.abandonAudioFocus(mFocusListener);
	}

	private void requestFocus() {
		mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public void onGainedAudioFocus() {
		MediaPlayer mPlayer = MusicDataMng.getInstance().getPlayer();
		if (mPlayer != null) {
			// Only undoes ducking; a player that was paused on focus loss is not resumed here.
			mPlayer.setVolume(1.0f, 1.0f);
		}
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		MediaPlayer mPlayer = MusicDataMng.getInstance().getPlayer();
		if (mPlayer == null || isLoading) {
			return;
		}
		if (canDuck) {
			// Ducks to 10% volume; any other loss pauses through togglePlayback, which also
			// broadcasts the new state.
			mPlayer.setVolume(0.1f, 0.1f);
		} else if (mPlayer.isPlaying()) {
			togglePlayback();
		}
	}

	private void sendState(boolean isPlaying) {
		Intent mIntent = createPlayerIntent(6);
		mIntent.putExtra("KEY_IS_PLAYING", isPlaying);
		sendBroadcast(mIntent);
		updateWidget(isPlaying);
	}

	private Intent createPlayerIntent(int action) {
		Intent mIntent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
		mIntent.putExtra("KEY_ACTION", action);
		return mIntent;
	}

	private void updateWidget(boolean isPlaying) {
		AppWidgetManager mWidgetManager = AppWidgetManager.getInstance(this);
		int[] ids = mWidgetManager.getAppWidgetIds(new ComponentName(this, MusicWidgetProvider.class));
		MusicWidgetProvider.updateWidget(this, mWidgetManager, ids, isPlaying, isLoading, R.drawable.ic_music_default);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback, including the position loop.
		mHandler.removeCallbacksAndMessages(null);
		stopPlayer();
	}
}
