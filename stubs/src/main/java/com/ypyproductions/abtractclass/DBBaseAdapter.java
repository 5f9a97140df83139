// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.abtractclass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * BaseAdapter over mListObjects. Every row comes from getNormalView.
 */
@SuppressWarnings("rawtypes")
public abstract class DBBaseAdapter extends BaseAdapter {

	protected Activity mContext;
	protected ArrayList mListObjects;

	public DBBaseAdapter(Activity mContext, ArrayList listObjects) {
		this.mContext = mContext;
		this.mListObjects = listObjects;
	}

	public abstract View getAnimatedView(int position, View convertView, ViewGroup parent);

	public abstract View getNormalView(int position, View convertView, ViewGroup parent);

	/**
	 * Replaces the list and refreshes the rows. The flag is kept for the callers' signature and
	 * changes nothing.
	 */
	public void setListObjects(ArrayList listObjects, boolean isDestroyOldData) {
		this.mListObjects = listObjects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListObjects != null ? mListObjects.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getNormalView(position, convertView, parent);
	}
}
