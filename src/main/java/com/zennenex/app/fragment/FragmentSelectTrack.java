/*
 * Lets the user tick tracks for the playlist held in mContext.mTotalMng. findView reads that
 * playlist and, when it exists, startGetInfo builds the candidate list in a background DBTask from
 * mTotalMng track lists 1 and 2, skipping ids already collected. Each candidate is a clone, marked
 * selected when the playlist already holds its id, and setUpInfo then shows the candidates through
 * a SelectTrackAdapter. Ticking or unticking a row changes the playlist at once and refreshes the
 * home playlists, so Done and back both simply pop the back stack.
 */
package com.zennenex.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zennenex.app.MainActivity;
import com.zennenex.app.R;
import com.zennenex.app.adapter.SelectTrackAdapter;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.view.DBListView;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.task.IDBTaskListener;

import java.util.ArrayList;

public class FragmentSelectTrack extends DBFragment implements IVoleMusicConstants, View.OnClickListener {
    public static final String TAG = FragmentSelectTrack.class.getSimpleName();
    private MainActivity mContext;
    private TextView mTvHeader, mTvNoResult;
    private DBListView mListViewSongs;
    /**
     * Candidates filled by startGetInfo's background step and handed to the adapter in setUpInfo
     * once that step completes.
     */
    private ArrayList<TrackObject> mListTrackObjects = new ArrayList<TrackObject>();
    private SelectTrackAdapter mTrackAdapter;
    private DisplayImageOptions mImgTrackOptions;
    private Button mBtnDone;
    /**
     * The playlist being edited, read once in findView; rows are marked and changed against this
     * object.
     */
    private PlaylistObject mPlaylistObject;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_list_select_track, container, false);
    }

    @Override
    public void findView() {
        mContext = (MainActivity) getActivity();
        mImgTrackOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_music_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        mListViewSongs = (DBListView) mRootView.findViewById(R.id.list_songs);
        mListViewSongs.setExpand(false);

        mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
        mTvNoResult.setTypeface(mContext.mTypefaceNormal);

        mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceNormal);

        mBtnDone = (Button) mRootView.findViewById(R.id.btn_done);
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
        mBtnDone.setOnClickListener(this);

        mPlaylistObject = mContext.mTotalMng.getPlaylistObject();
        // With no playlist nothing loads, and the list and the no-result text keep the visibility
        // set by the layout.
        if (mPlaylistObject != null) {
            startGetInfo();
        }
    }

    public void startGetInfo() {
    	DBTask mDBTask = new DBTask(new IDBTaskListener() {
			
			@Override
			public void onPreExcute() {
				mContext.showProgressDialog();
			}
			
			@Override
			public void onPostExcute() {
				mContext.dimissProgressDialog();
	             setUpInfo();
			}
			
			@Override
			public void onDoInBackground() {
				 // List 1 is read first, so for an id present in both lists the track from list 1
				 // is kept and list 2 adds only unseen ids.
				 ArrayList<TrackObject> mListFavoriteTrackObjects = mContext.mTotalMng.getListTracks(1);
		           if (mListFavoriteTrackObjects != null && mListFavoriteTrackObjects.size() > 0) {
		               for (TrackObject mTrackObject : mListFavoriteTrackObjects) {
		                   if (!isTrackExisted(mTrackObject.getId())) {
		                       // The selection flag is set on the object returned by clone(), not
		                       // on the track taken from mTotalMng's list.
		                       TrackObject mCloneTrack = mTrackObject.clone();
		                       mListTrackObjects.add(mCloneTrack);
		                       mCloneTrack.setIsSelected(mPlaylistObject.isSongAlreadyExited(mCloneTrack.getId()));
		                   }
		               }
		           }
		           ArrayList<TrackObject> mListHistoryTrackObjects = mContext.mTotalMng.getListTracks(2);
		           if (mListHistoryTrackObjects != null && mListHistoryTrackObjects.size() > 0) {
		               for (TrackObject mTrackObject : mListHistoryTrackObjects) {
		                   if (!isTrackExisted(mTrackObject.getId())) {
		                       TrackObject mCloneTrack = mTrackObject.clone();
		                       mListTrackObjects.add(mCloneTrack);
		                       mCloneTrack.setIsSelected(mPlaylistObject.isSongAlreadyExited(mCloneTrack.getId()));
		                   }
		               }
		           }
			}
		});
    	mDBTask.execute();
    }

    /**
     * Linear scan by id, false for an empty or null list; each candidate added rescans all
     * collected ones, so n tracks cost about n²/2 comparisons.
     */
    public boolean isTrackExisted(long id) {
        if (mListTrackObjects != null && mListTrackObjects.size() > 0) {
            for (TrackObject mTrackObject : mListTrackObjects) {
                if (mTrackObject.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setUpInfo() {

        if (mListTrackObjects != null && mListTrackObjects.size() > 0) {
            mListViewSongs.setVisibility(View.VISIBLE);
            mTvNoResult.setVisibility(View.GONE);
            mTrackAdapter = new SelectTrackAdapter(mContext, mListTrackObjects, mContext.mTypefaceBold,
                    mContext.mTypefaceLight, mImgTrackOptions);
            mListViewSongs.setAdapter(mTrackAdapter);
            mTrackAdapter.setSelectOnTrackListener(new SelectTrackAdapter.OnSelectTrackListener() {

                @Override
                public void onCheckTrack(TrackObject mTrackObject) {
                    // The track's selected flag decides the action: a selected track is added and
                    // the home playlists refresh at once, otherwise it is removed and the refresh
                    // waits for the removal callback.
                    if (mTrackObject.isSelected()) {
                        mContext.mTotalMng.addTrackToPlaylist(mContext, mTrackObject, mPlaylistObject, false);
                        mContext.startUpdatePlaylistHome();
                    } else {
                        mContext.mTotalMng.removeTrackToPlaylist(mContext, mTrackObject, mPlaylistObject,
                                new IDBCallback() {

                                    @Override
                                    public void onAction() {
                                        mContext.startUpdatePlaylistHome();
                                    }
                                });
                    }
                }
            });
        } else {
            mListViewSongs.setVisibility(View.GONE);
            mTvNoResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            backToHome();
            break;
        // Done needs no save step of its own, because each check or uncheck has already updated
        // the playlist.
        case R.id.btn_done:
            backToHome();
            break;
        }
    }

    public void backToHome() {
        mContext.backStack(null);
        mContext.showHideLayoutContainer(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImgTrackOptions = null;
        if (mListTrackObjects != null) {
            mListTrackObjects.clear();
            mListTrackObjects = null;
        }
    }

}
