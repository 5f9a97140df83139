/*
 * startDownload registers the track with TotalDataManager and starts a new thread for it only when
 * the add is accepted. download picks the target file, opens the connection, checks the HTTP
 * status and the free space, then streams the body to the file while broadcasting progress. Any
 * exception on that path deletes a file this call created and broadcasts the failure. The
 * singleton keeps the application context, which it uses both to build file paths and to send the
 * broadcasts.
 */
package com.zennenex.app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zennenex.app.R;
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.download.error.FileAlreadyExistException;
import com.zennenex.app.download.error.NoMemoryException;
import com.zennenex.app.object.TrackObject;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.DBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a track's getURI into <download folder>/<title>.mp3 on a background thread and reports
 * pkg + ".action.ACTION_DOWNLOAD" with "KEY_SONG_ID", "KEY_TYPE" (84 progress, 82 done, 83 failed)
 * and "KEY_DATA" (the percent, the file name, or the error message).
 */
public class DBDownloadSongManager {

	public static final String TAG = DBDownloadSongManager.class.getSimpleName();

	private static DBDownloadSongManager instance;

	private Context mContext;
	/**
	 * Bound to the main looper, so a toast requested from any thread is shown on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static DBDownloadSongManager getInstance(Context mContext) {
		if (instance == null) {
			// Only the first call's context is used, reduced to the application context, so no
			// activity is held by the singleton.
			instance = new DBDownloadSongManager(mContext.getApplicationContext());
		}
		return instance;
	}

	private DBDownloadSongManager(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * A sixth download gets the limit toast; a track already downloading is ignored (both as
	 * TotalDataManager.addDownloadingObject decides).
	 */
	public void startDownload(final TrackObject mTrackObject) {
		// The callback fires when the add is refused because of the download limit.
		boolean isAdded = TotalDataManager.getInstance().addDownloadingObject(mTrackObject, new IDBCallback() {

			@Override
			public void onAction() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mContext, R.string.info_too_many_downloads, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		if (isAdded) {
			// Each accepted download gets its own thread; there is no pool or queue here.
			new Thread(new Runnable() {

				@Override
				public void run() {
					download(mTrackObject);
				}
			}).start();
		}
	}

	private void download(TrackObject mTrackObject) {
		long id = mTrackObject.getId();
		File mFile = null;
		// Set only once this call has created the file, so the cleanup never deletes a file that
		// was already there.
		boolean isCreated = false;
		HttpURLConnection mConnection = null;
		try {
			File mDir = TotalDataManager.getInstance().getDirectoryDownloaded(mContext);
			mFile = new File(mDir, mTrackObject.getTitle() + ".mp3");
			// A file with the same title is reported as a failure with the "already exist" message
			// and left untouched, since isCreated is still false.
			if (mFile.exists()) {
				throw new FileAlreadyExistException(mContext.getString(R.string.info_file_already_exist));
			}
			String uri = mTrackObject.getURI(mContext);
			if (uri == null) {
				throw new IOException(mContext.getString(R.string.info_download_failed));
			}
			mConnection = (HttpURLConnection) new URL(uri).openConnection();
			int code = mConnection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException(mContext.getString(R.string.info_download_failed) + " (HTTP " + code + ")");
			}
			// getContentLength is -1 when the size is unknown; the space check and all progress
			// broadcasts are then skipped and only the final result is sent.
			long length = mConnection.getContentLength();
			if (length > 0 && mDir.getUsableSpace() < length) {
				throw new NoMemoryException(mContext.getString(R.string.info_no_memory));
			}
			InputStream mInput = mConnection.getInputStream();
			OutputStream mOutput = null;
			try {
				mOutput = new FileOutputStream(mFile);
				isCreated = true;
				byte[] buffer = new byte[8192];
				long total = 0;
				int lastPercent = -1;
				int count;
				while ((count = mInput.read(buffer)) != -1) {
					mOutput.write(buffer, 0, count);
					total += count;
					if (length > 0) {
						// For example, 1,234,567 bytes of 5,000,000 gives 123,456,700 / 5,000,000
						// = 24 by integer division. The product is computed as a long, so large
						// files do not overflow. A broadcast goes out only when the whole percent
						// changes, at most once for each value from 0 to 100.
						int percent = (int) (total * 100 / length);
						if (percent != lastPercent) {
							lastPercent = percent;
							mTrackObject.setPercent(percent);
							sendDownload(id, 84, String.valueOf(percent));
						}
					}
				}
			} finally {
				if (mOutput != null) {
					mOutput.close();
				}
				mInput.close();
			}
			sendDownload(id, 82, mFile.getName());
		} catch (Exception e) {
			DBLog.d(TAG, "==========>download failed id=" + id + " " + e);
			if (isCreated) {
				mFile.delete();
			}
			// Exceptions without a message still send a readable failure text.
			String message = e.getMessage() != null ? e.getMessage() : mContext.getString(R.string.info_download_failed);
			sendDownload(id, 83, message);
		} finally {
			// Runs after success and failure alike.
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
	}

	private void sendDownload(long id, int type, String data) {
		// The action is prefixed with the package name, so receivers filter on the same string.
		Intent mIntent = new Intent(mContext.getPackageName() + ".action.ACTION_DOWNLOAD");
		mIntent.putExtra("KEY_SONG_ID", id);
		mIntent.putExtra("KEY_TYPE", type);
		mIntent.putExtra("KEY_DATA", data);
		mContext.sendBroadcast(mIntent);
	}
}
