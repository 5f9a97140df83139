// Replacement of the ypyproductions helper library (not served by any registry): DBTask's steps.
package com.ypyproductions.task;

public interface IDBTaskListener {
	void onPreExcute();

	void onDoInBackground();

	void onPostExcute();
}
