// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.task;

import android.os.AsyncTask;

/**
 * AsyncTask that runs the listener: onPreExcute and onPostExcute on the UI thread,
 * onDoInBackground on a worker thread. Called as execute() or execute(new Void[0]).
 */
public class DBTask extends AsyncTask<Void, Void, Void> {

	private final IDBTaskListener mListener;

	public DBTask(IDBTaskListener mListener) {
		this.mListener = mListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mListener.onPreExcute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		mListener.onDoInBackground();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mListener.onPostExcute();
	}
}
