// Replacement of the ypyproductions helper library (not served by any registry): a plain callback.
package com.ypyproductions.task;

public interface IDBCallback {
	void onAction();
}
