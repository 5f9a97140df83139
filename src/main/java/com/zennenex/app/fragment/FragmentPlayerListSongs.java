/*
 * Shows a copy of the currently playing track list and scrolls it to the playing track. findView
 * clones the list held by MusicDataMng, and setUpInfo builds the adapter on that copy. Tapping a
 * track plays it through the activity, and the menu button opens the activity's popup. Removing
 * banner items or deleted songs changes only this fragment's copy, and onDestroy clears that copy.
 */
package com.zennenex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennenex.app.MusicPlayerActivity;
import com.zennenex.app.R;
import com.zennenex.app.adapter.TrackAdapter;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.object.TrackObject;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentPlayerListSongs extends DBFragment implements IVoleMusicConstants
{
	public static final String TAG = FragmentPlayerListSongs.class.getSimpleName();
	private MusicPlayerActivity mContext;
	private ListView mListView;
	private TrackAdapter mSongAdapter;
	private ArrayList<TrackObject> mListMusicObject; 

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_player_list_songs, container, false);
	}

	@Override
	public void findView() 
	{
		mContext = (MusicPlayerActivity) getActivity();
		mListView = (ListView) mRootView.findViewById(R.id.list_song);
		// This local shadows the field, and setUpInfo assigns the field.
		ArrayList<TrackObject> mListMusicObject = MusicDataMng.getInstance().getListPlayingTrackObjects();
		if(mListMusicObject!=null && mListMusicObject.size()>0){
			// A shallow copy, so removals here and the clear in onDestroy do not empty the shared
			// playing list.
			setUpInfo((ArrayList<TrackObject>) mListMusicObject.clone());
		}
			
	}

	public void setUpInfo(ArrayList<TrackObject>mListMusicObject) 
	{
		this.mListMusicObject = mListMusicObject;
		if (mListMusicObject != null && mListMusicObject.size() > 0) 
		{
			mSongAdapter = new TrackAdapter(mContext, mListMusicObject, mContext.mTypefaceBold, mContext.mTypefaceLight, mContext.mImgDisplayOptions);
			mSongAdapter.setIsPlayingList(true);
			mListView.setAdapter(mSongAdapter);
			mSongAdapter.setOnTrackListener(new TrackAdapter.OnTrackListener() 
			{
				@Override
				public void onListenTrack(TrackObject mTrackObject) 
				{
					mContext.playSong(mTrackObject);
				}

				@Override
				public void onShowMenu(View mView, TrackObject mTrackObject) 
				{
					mContext.showPopupMenu(mView, mTrackObject);	
				}

			
			});
			// true scrolls the list to the track now playing.
			notifyData(true);
		}
	}

	public void processAdError()
	{
		if(mListMusicObject != null && mListMusicObject.size() > 0)
		{
			Iterator<TrackObject> mIterator = mListMusicObject.iterator();
			while(mIterator.hasNext())
			{
				TrackObject mTrackObject = mIterator.next();
				if(!StringUtils.isEmptyString(mTrackObject.getBannerType()))
				{
					mIterator.remove();
				}
			}
			notifyData(false);
		}
	}
	
	/**
	 * When isGoTop is set, the jump to the playing index is posted so it runs after the list has
	 * handled the data change. A negative index means nothing is playing, and no scroll is made.
	 */
	public void notifyData(boolean isGoTop)
	{
		if(mSongAdapter!=null)
		{
			mSongAdapter.notifyDataSetChanged();
			if (isGoTop)
			{ 
				final int currentIndex = MusicDataMng.getInstance().getCurrentIndex();
				
				if (currentIndex >= 0) 
				{
					mListView.post(new Runnable()
					{
						@Override
						public void run() 
						{
							mListView.setSelection(currentIndex);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Lets the shared manager remove the song with this id from this fragment's copy. The list is
	 * refreshed only if something was removed, and its scroll position is kept.
	 */
	public void deleteSong(long id)
	{
		if(mListMusicObject!=null && mListMusicObject.size()>0)
		{
			boolean isRemoved = mContext.mTotalMng.removeSongFromList(mListMusicObject, id);
			if(isRemoved){
				notifyData(false);
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mListMusicObject!=null)
		{
			mListMusicObject.clear();
			mListMusicObject = null;
		}
	}
}
