package com.zennenex.app.dataMng;

import android.media.MediaPlayer;

import com.zennenex.app.object.TrackObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the play queue, the current index in it and the MediaPlayer the service plays with.
 */
public class MusicDataMng {

	private static MusicDataMng musicDataMng;

	private ArrayList<TrackObject> listPlayingTrackObjects;

	private int currentIndex = -1;

	private MediaPlayer player;

	private Random mRandom = new Random();

	public static MusicDataMng getInstance() {
		if (musicDataMng == null) {
			musicDataMng = new MusicDataMng();
		}
		return musicDataMng;
	}

	private MusicDataMng() {
		super();
	}

	public ArrayList<TrackObject> getListPlayingTrackObjects() {
		return listPlayingTrackObjects;
	}

	/**
	 * A new queue has no current track until setCurrentIndex is called.
	 */
	public void setListPlayingTrackObjects(ArrayList<TrackObject> listPlayingTrackObjects) {
		this.listPlayingTrackObjects = listPlayingTrackObjects;
		this.currentIndex = -1;
	}

	public TrackObject getCurrentTrackObject() {
		if (listPlayingTrackObjects != null && currentIndex >= 0 && currentIndex < listPlayingTrackObjects.size()) {
			return listPlayingTrackObjects.get(currentIndex);
		}
		return null;
	}

	/**
	 * Finds the track by id; returns false (index unchanged) when it is not in the queue.
	 */
	public boolean setCurrentIndex(TrackObject mTrackObject) {
		if (listPlayingTrackObjects != null && mTrackObject != null) {
			for (int i = 0, size = listPlayingTrackObjects.size(); i < size; i++) {
				if (listPlayingTrackObjects.get(i).getId() == mTrackObject.getId()) {
					currentIndex = i;
					return true;
				}
			}
		}
		return false;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public long getCurrentPlayingId() {
		TrackObject mTrackObject = getCurrentTrackObject();
		return mTrackObject != null ? mTrackObject.getId() : -1;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}

	/**
	 * Repeat: the current index. Shuffle: a random other index. Otherwise the next one, -1 past
	 * the end.
	 */
	public int getNextIndex(boolean isShuffle, boolean isRepeat) {
		if (listPlayingTrackObjects == null || listPlayingTrackObjects.size() == 0) {
			return -1;
		}
		int size = listPlayingTrackObjects.size();
		if (isRepeat) {
			return currentIndex;
		}
		if (isShuffle && size > 1) {
			return getRandomOtherIndex(size);
		}
		int next = currentIndex + 1;
		return next < size ? next : -1;
	}

	/**
	 * Shuffle: a random other index. Otherwise the previous one, -1 before the start.
	 */
	public int getPrevIndex(boolean isShuffle) {
		if (listPlayingTrackObjects == null || listPlayingTrackObjects.size() == 0) {
			return -1;
		}
		int size = listPlayingTrackObjects.size();
		if (isShuffle && size > 1) {
			return getRandomOtherIndex(size);
		}
		int prev = currentIndex - 1;
		return prev >= 0 && prev < size ? prev : -1;
	}

	private int getRandomOtherIndex(int size) {
		if (currentIndex < 0 || currentIndex >= size) {
			return mRandom.nextInt(size);
		}
		int index = mRandom.nextInt(size - 1);
		return index >= currentIndex ? index + 1 : index;
	}

	public void onDestroy() {
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player = null;
		}
		if (listPlayingTrackObjects != null) {
			listPlayingTrackObjects.clear();
			listPlayingTrackObjects = null;
		}
		currentIndex = -1;
	}
}
