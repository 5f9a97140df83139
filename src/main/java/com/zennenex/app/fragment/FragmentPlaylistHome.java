/*
 * Shows the saved playlists in a list and hands each row action (rename, play all, delete, view
 * detail, add tracks) to the hosting MainActivity. When the view is set up it takes the playlists
 * from the activity's mTotalMng, or first reads them from cache in a background DBTask, then binds
 * them through setUpInfo. For non-premium users processAdLoaded removes the "nativead" placeholder
 * entries, then asks mTotalMng to add ad entries once a native ad has loaded, or retries every
 * three seconds until one has. Every change to the list reaches the screen through notifyData.
 */
package com.zennenex.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.zennenex.app.MainActivity;
import com.zennenex.app.R;
import com.zennenex.app.adapter.PlaylistAdapter;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.setting.SettingManager;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentPlaylistHome extends DBFragment implements IVoleMusicConstants, View.OnClickListener {
    public static final String TAG = FragmentPlaylistHome.class.getSimpleName();
    private MainActivity mContext;
    private ListView mListViewPlaylist;
    private PlaylistAdapter mPlaylistAdapter;
    private DBTask mDBTask;
    /**
     * Used only to schedule the ad retry in processAdLoaded; onDestroy clears every pending post.
     */
    private Handler mHandler = new Handler();
    private ArrayList<PlaylistObject> mListPlaylistObjects;
    /**
     * Set once a loaded native ad is seen and never reset, so after that a missing ad no longer
     * schedules a retry.
     */
    private boolean isLoaded;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist_home, container, false);
    }

    @Override
    public void findView() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mContext = (MainActivity) getActivity();
        TextView mTvAddPlaylist = (TextView) mRootView.findViewById(R.id.tv_add_new_playlist);
        mTvAddPlaylist.setTypeface(mContext.mTypefaceBold);
        mListViewPlaylist = (ListView) mRootView.findViewById(R.id.list_playlist);
        mRootView.findViewById(R.id.btn_add_playlist).setOnClickListener(this);
        startGetPlaylist();
    }

    private void startGetPlaylist() {
        // Without an SD card nothing is loaded, no adapter is set and notifyData stays a no-op.
        if (ApplicationUtils.hasSDcard()) {
            ArrayList<PlaylistObject> mListPlaylist = null;
            mListPlaylist = mContext.mTotalMng.getListPlaylistObjects();
            if (mListPlaylist != null) {
                setUpInfo(mListPlaylist);
            } else {
                // Playlists are not cached yet, read them in the background
                mDBTask = new DBTask(new IDBTaskListener() {
                    private ArrayList<PlaylistObject> mListPlaylist;

                    @Override
                    public void onPreExcute() {

                    }

                    @Override
                    public void onDoInBackground() {
                        mContext.mTotalMng.readCached(mContext, 5);
                        mContext.mTotalMng.readPlaylistCached(mContext);
                        mListPlaylist = mContext.mTotalMng.getListPlaylistObjects();

                    }

                    @Override
                    public void onPostExcute() {
                        // Runs after the background read; a null list is ignored by setUpInfo.
                        setUpInfo(mListPlaylist);
                    }
                });
                mDBTask.execute();
            }

        }
    }

    private void setUpInfo(ArrayList<PlaylistObject> mListPlaylistObjects) {
        // The field is assigned before the null check so processAdLoaded and processAdError, which
        // read the field, see the new list.
        this.mListPlaylistObjects = mListPlaylistObjects;
        if (this.mListPlaylistObjects != null) {
            mPlaylistAdapter = new PlaylistAdapter(mContext, mListPlaylistObjects, mContext.mTypefaceNormal,
                    mContext.mTypefaceLight);
            mListViewPlaylist.setAdapter(mPlaylistAdapter);
            mPlaylistAdapter.seOnPlaylistListener(new PlaylistAdapter.OnPlaylistListener() {

                @Override
                public void onRenamePlaylist(final PlaylistObject mPlaylistObject) {
                    mContext.createDialogPlaylist(true, mPlaylistObject, new IDBCallback() {
                        @Override
                        public void onAction() {
                            notifyData();
                        }
                    });
                }

                @Override
                public void onPlayAllMusic(PlaylistObject mPlaylistObject) {
                    mContext.onPlayPlaylist(mPlaylistObject, 0);
                }

                @Override
                public void onDeletePlaylist(final PlaylistObject mPlaylistObject) {
                    showDialogDelete(mPlaylistObject);
                }

                @Override
                public void onViewDetail(PlaylistObject mPlaylistObject) {
                    mContext.goToPlaylist(mPlaylistObject, "TAG_FRAGMENT_DETAIL_PLAYLIST");
                }

                @Override
                public void onAddMore(PlaylistObject mPlaylistObject) {
                    mContext.goToSelectTrackForPlaylist(mPlaylistObject);
                }

            });
            // Runs the ad placement once the adapter exists, so the first display already has
            // placeholders removed or ads added.
            processAdLoaded();
        }
    }

    private void showDialogDelete(final PlaylistObject mPlaylistObject) {
        mContext.showFullDialog(R.string.title_confirm, R.string.info_delete_playlist, R.string.title_ok,
                R.string.title_cancel, new IDBCallback() {

                    @Override
                    public void onAction() {
                        mContext.mTotalMng.removePlaylistObject(mContext, mPlaylistObject);
                        int numberPlaylist = mContext.mTotalMng.getRealSizeOfPlaylist(6);
                        // With no playlists left, the placeholders are removed instead of placing
                        // ads again.
                        if (numberPlaylist == 0) {
                            processAdError();
                            // processAdError refreshes nothing once the list is empty
                            notifyData();
                        } else {
                            processAdLoaded();
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_playlist:
                mContext.increaseButtonClick();
                mContext.createDialogPlaylist(false, null, new IDBCallback() {
                    @Override
                    public void onAction() {
                        // A new playlist may make the list non-empty, so ad placement is run
                        // again, which also refreshes the list.
                        processAdLoaded();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending ad retry, and the end of a running playlist read, which would start
        // the retries again, so processAdLoaded does not run after the fragment is destroyed.
        if (mDBTask != null) {
            mDBTask.cancel(false);
        }
        mHandler.removeCallbacksAndMessages(null);
    }


    public void processAdLoaded() {
        if (mContext != null) {
            // Premium users get only a refresh; placeholders are neither removed nor added here.
            if (SettingManager.getFullPremium(mContext)) {
                notifyData();
            } else {
                if (mListPlaylistObjects != null && mListPlaylistObjects.size() > 0) {
                    // Existing placeholders are removed first, before mTotalMng is asked to add ad
                    // entries again.
                    processAdError();
                    NativeAd mNativeAds = NativeAdsMng.getInstance().getNativeAd();
                    if (mNativeAds != null && mNativeAds.isAdLoaded()) {
                        isLoaded = true;
                        mContext.mTotalMng.checkAddNativeAdsToPlaylist(mContext);
                    } else {
                        // Example: no ad loaded on the first call schedules a call 3000 ms later,
                        // and each call that still finds no ad schedules another, so checks repeat
                        // every 3 s until isLoaded becomes true or onDestroy clears the handler.
                        if (!isLoaded) {
                            // Retry until the native ad has been loaded
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    processAdLoaded();
                                }
                            }, 3000);
                        }
                    }
                }
                // Runs on every non-premium path, including an empty or null list, where nothing
                // else above has run.
                notifyData();
            }
        }
    }

    public void processAdError() {
        if (mListPlaylistObjects != null && mListPlaylistObjects.size() > 0) {
            // Locks the list object while it is scanned and trimmed.
            synchronized (mListPlaylistObjects) {
                // Remove the native ad placeholder entries from the list
                Iterator<PlaylistObject> mIterator = mListPlaylistObjects.iterator();
                while (mIterator.hasNext()) {
                    PlaylistObject playlistObject = mIterator.next();
                    // The match ignores case, so any playlist whose name is "nativead" in any
                    // casing is removed along with the ad entries.
                    if (playlistObject.getName().equalsIgnoreCase("nativead")) {
                        mIterator.remove();
                    }
                }
                notifyData();
            }
        }
    }


    /**
     * Does nothing until setUpInfo has built the adapter, for example while the background read is
     * still running.
     */
    public void notifyData() {
        if (mPlaylistAdapter != null) {
            mPlaylistAdapter.notifyDataSetChanged();
        }
    }


}
