/*
 * Callbacks a music player uses to report loading, position, play state, errors, stops and status
 * changes.
 */
package com.zennenex.app.fragment;

public interface IDBMusicPlayerListener {
	public void onPlayerLoading();
	public void onPlayerStopLoading();
	public void onPlayerUpdatePos(int currentPos);
	public void onPlayerUpdateState(boolean isPlaying);
	public void onPlayerError();
	public void onPlayerStop();
	public void onPlayerUpdateStatus();
}
