// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.utils;

import com.ypyproductions.task.IDBCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread that runs the queued callbacks one after another, in order.
 */
public class DBListExcuteAction {

	private static DBListExcuteAction sInstance;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread mThread = new Thread(r, "DBListExcuteAction");
			mThread.setDaemon(true);
			return mThread;
		}
	});

	public static synchronized DBListExcuteAction getInstance() {
		if (sInstance == null) {
			sInstance = new DBListExcuteAction();
		}
		return sInstance;
	}

	public void queueAction(final IDBCallback mCallback) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				mCallback.onAction();
			}
		});
	}
}
