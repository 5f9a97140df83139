/*
 * Serves a pager from two parallel lists passed in at construction, so position n shows the nth
 * fragment with the nth title. The adapter keeps the given list objects themselves rather than
 * copies.
 */
package com.zennenex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments, with the given titles as page titles.
 */
public class DBSlidingTripAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mListFragments;

	private ArrayList<String> mListTitles;

	public DBSlidingTripAdapter(FragmentManager fm, ArrayList<Fragment> listFragments, ArrayList<String> listTitles) {
		super(fm);
		mListFragments = listFragments;
		mListTitles = listTitles;
	}

	@Override
	public Fragment getItem(int position) {
		return mListFragments.get(position);
	}

	@Override
	public int getCount() {
		// The page count comes from the fragment list alone, so the title list needs at least as
		// many entries or getPageTitle throws for the extra positions.
		return mListFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mListTitles.get(position);
	}
}
