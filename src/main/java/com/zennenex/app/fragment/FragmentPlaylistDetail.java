/*
 * Shows the playlist held by mTotalMng as a list whose header carries the name, the song count and
 * a blurred background taken from the first track's artwork. The fragment tag fixes the mode. With
 * TAG_FRAGMENT_DETAIL_PLAYLIST, the header button leads to track selection for this playlist and
 * track menus also get the playlist. Otherwise the button opens a name dialog that saves every
 * track as a new playlist. findView builds the header before setUpInfo fills the list, notifyData
 * refreshes it after outside changes, and one Handler carries both the delayed scroll and the
 * delayed blur.
 */
package com.zennenex.app.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zennenex.app.MainActivity;
import com.zennenex.app.R;
import com.zennenex.app.adapter.TrackNoAdAdapter;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.view.DBListView;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

/**
 * Receives clicks from the header's back, play-all and save-all buttons.
 */
public class FragmentPlaylistDetail extends DBFragment implements IVoleMusicConstants, android.view.View.OnClickListener {

    public static final String TAG = FragmentPlaylistDetail.class.getSimpleName();

    private MainActivity mContext;

    private DBListView mListViewSongs;
    private TextView mTvNoResult;
    /**
     * Tracks from mPlaylistObject's getter; may be null, and every use checks for that or for an
     * empty list first.
     */
    private ArrayList<TrackObject> mListTrackObjects;
    private TrackNoAdAdapter mTrackAdapter;

    private TextView mTvHeader;
    private TextView mTvNumberSong;
    private View mBtnSaveAll;

    private RelativeLayout mLayoutBackground;
    private ImageView mImgBackground;
    private ImageView mImgPlaylist;

    private DisplayImageOptions mImgPlaylistOptions;
    private DisplayImageOptions mImgTrackOptions;
    private DisplayImageOptions mImgBigPlaylistOptions;

    private PlaylistObject mPlaylistObject;

    /**
     * True when the fragment was added with tag TAG_FRAGMENT_DETAIL_PLAYLIST, compared ignoring
     * case.
     */
    private boolean isFromDetailPlaylist;

    /**
     * Shared by scrollToZero and updateBlurEffect; clearing it in updateBlurEffect or
     * deleteBlurEffect drops both kinds of pending task.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_playlist_detail, container, false);
    }

    @Override
    public void findView() {
        mContext = (MainActivity) getActivity();

        // Small header image, rounded by a large corner radius; RGB_565 stores 2 bytes per pixel
        // instead of 4 for ARGB_8888.
        mImgPlaylistOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_music_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(1000)).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Per-row artwork options handed to TrackNoAdAdapter.
        mImgTrackOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_music_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Large header background; finishing its load triggers the blur.
        mImgBigPlaylistOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_default_playlist).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        mListViewSongs = (DBListView) mRootView.findViewById(R.id.list_songs);
        mListViewSongs.setExpand(false);
        mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
        mTvNoResult.setTypeface(mContext.mTypefaceNormal);
        // The header, and with it mBtnSaveAll, must exist before the tag check below uses the
        // button and before setUpInfo sets the adapter.
        setUpHeader();
        isFromDetailPlaylist = getTag().equalsIgnoreCase("TAG_FRAGMENT_DETAIL_PLAYLIST");
        if (isFromDetailPlaylist) {
            mBtnSaveAll.setBackgroundResource(R.drawable.ic_add_all);
        }
        // With no playlist set, the header stays blank and no adapter is set.
        mPlaylistObject = mContext.mTotalMng.getPlaylistObject();
        if (mPlaylistObject != null) {
            setUpInfo();
        }
    }

    /**
     * Position 0 is the header view; the scroll runs 100 ms after the adapter has been set.
     */
    private void scrollToZero() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListViewSongs.setSelection(0);
            }
        }, 100);
    }

    private void setUpHeader() {
        View mLayoutHeader = LayoutInflater.from(mContext).inflate(R.layout.item_header_detail_playlist, null);
        mTvHeader = (TextView) mLayoutHeader.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceBold);
        mTvNumberSong = (TextView) mLayoutHeader.findViewById(R.id.tv_number_song);
        mTvNumberSong.setTypeface(mContext.mTypefaceLight);
        mBtnSaveAll = mLayoutHeader.findViewById(R.id.btn_save_all);
        mBtnSaveAll.setOnClickListener(this);
        mLayoutBackground = (RelativeLayout) mLayoutHeader.findViewById(R.id.layout_bg);
        mImgBackground = (ImageView) mLayoutHeader.findViewById(R.id.img_bg);
        mImgPlaylist = (ImageView) mLayoutHeader.findViewById(R.id.img_playlist);

        mLayoutHeader.findViewById(R.id.btn_back).setOnClickListener(this);
        mLayoutHeader.findViewById(R.id.btn_play_all).setOnClickListener(this);
        mListViewSongs.addHeaderView(mLayoutHeader);
    }

    private void setUpInfo() {
        mTvHeader.setText(mPlaylistObject.getName());
        mListTrackObjects = mPlaylistObject.getListTrackObjects();
        int size = (mListTrackObjects != null) ? mListTrackObjects.size() : 0;
        // The plural format is used only above one, so 0 and 1 both take the singular string; size
        // 0 gives format_number_music with 0.
        mTvNumberSong.setText(String.format(getString(size > 1 ? R.string.format_number_musics : R.string.format_number_music), size));
        if (mListTrackObjects != null && mListTrackObjects.size() > 0) {
            mTvNoResult.setVisibility(View.GONE);
            // The first track's artwork drives both header images.
            updateBackground(mListTrackObjects.get(0));
            mTrackAdapter = new TrackNoAdAdapter(mContext, mListTrackObjects, mContext.mTypefaceBold, mContext.mTypefaceLight, mImgTrackOptions);
            mListViewSongs.setAdapter(mTrackAdapter);
            mTrackAdapter.setOnTrackListener(new TrackNoAdAdapter.OnTrackListener() {

                @Override
                public void onListenTrack(TrackObject mTrackObject) {
                    // The player gets a shallow clone, so later additions or removals in this list
                    // do not change the queue being played.
                    mContext.startPlayingList(mTrackObject, (ArrayList<TrackObject>) mListTrackObjects.clone());
                }

                @Override
                public void onShowMenu(View mView, TrackObject mTrackObject) {
                    // In detail mode the menu call also receives the playlist.
                    if (isFromDetailPlaylist) {
                        mContext.showPopupMenu(mView, mTrackObject, mPlaylistObject);
                    } else {
                        mContext.showPopupMenu(mView, mTrackObject);
                    }
                }
            });
            scrollToZero();
        } else {
            // Removes any earlier adapter so old rows don't stay visible under the empty message.
            mListViewSongs.setAdapter(null);
            mTvNoResult.setVisibility(View.VISIBLE);
            updateBackground(null);
        }
    }

    private void updateBackground(TrackObject mCurrentTrackObject) {
        // A track without artwork resets the header to the default background, as an empty list does.
        if (mCurrentTrackObject != null && !StringUtils.isEmptyString(mCurrentTrackObject.getArtworkUrl())) {
            String uri = mCurrentTrackObject.getArtworkUrl();
            if (!StringUtils.isEmptyString(uri)) {
                if (!uri.startsWith("http")) {
                    uri = "file://" + uri;
                }
                // The blur runs on both success and failure, so the header gets blurred whether or
                // not the artwork loads.
                ImageLoader.getInstance().displayImage(uri, mImgBackground, mImgBigPlaylistOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        updateBlurEffect();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        updateBlurEffect();
                    }
                });
                // The same artwork also fills the small round image; its listener adds nothing
                // beyond the default.
                ImageLoader.getInstance().displayImage(uri, mImgPlaylist, mImgPlaylistOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
        } else {
            mImgBackground.setImageResource(R.drawable.bg_default_playlist);
            // Going through ImageLoader with a non-image URI, rather than setting a resource, lets
            // mImgPlaylistOptions supply the ic_music_default loading image for the small view.
            ImageLoader.getInstance().displayImage("fakeURL", mImgPlaylist, mImgPlaylistOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
            // The default background is set directly, so the blur can be queued at once.
            updateBlurEffect();
        }
    }

    /**
     * Each call drops every pending task on mHandler and the current overlay, then posts a new
     * blur 300 ms later, so two quick calls produce one overlay.
     */
    private void updateBlurEffect() {
        try {
            mHandler.removeCallbacksAndMessages(null);
            Blurry.delete(mLayoutBackground);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Radius 25 with sampling 1 blurs without downscaling, tinted by
                        // alpha_album_black, drawn asynchronously onto the header layout; failures
                        // are only logged.
                        Blurry.with(mContext).radius(25).async().color(getResources().getColor(R.color.alpha_album_black)).sampling(1).onto(mLayoutBackground);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            backToHome();
            break;
        case R.id.btn_play_all:
            if (mListTrackObjects != null && mListTrackObjects.size() > 0) {
                // Play all starts at the first track with a clone of the whole list.
                mContext.startPlayingList(mListTrackObjects.get(0), (ArrayList<TrackObject>) mListTrackObjects.clone());
            }
            break;
        case R.id.btn_save_all:
            // In detail mode the fragment is left first, then track selection opens for the same
            // playlist.
            if (isFromDetailPlaylist) {
                backToHome();
                mContext.goToSelectTrackForPlaylist(mPlaylistObject);
            } else {
                createDialogPlaylist(mPlaylistObject);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Used by the back button and by save-all in detail mode.
     */
    public void backToHome() {
        mContext.backStack(null);
        mContext.showHideLayoutContainer(false);
    }

    /**
     * Cancels a pending blur and removes the overlay; any pending scroll is cancelled too, since
     * the handler is shared.
     */
    public void deleteBlurEffect() {
        mHandler.removeCallbacksAndMessages(null);
        Blurry.delete(mLayoutBackground);
    }

    /**
     * Call after the track list changes: the adapter redraws and the count is recomputed from
     * mListTrackObjects. With isNeedUpdateBg, the header images follow the new first track, or
     * fall back to the defaults when the list is empty.
     */
    public void notifyData(boolean isNeedUpdateBg) {
        if (mTrackAdapter != null) {
            mTrackAdapter.notifyDataSetChanged();
        }
        int size = (mListTrackObjects != null) ? mListTrackObjects.size() : 0;
        mTvNumberSong.setText(String.format(getString(size > 1 ? R.string.format_number_musics : R.string.format_number_music), size));
        if (isNeedUpdateBg) {
            updateBackground((size > 0) ? mListTrackObjects.get(0) : null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteBlurEffect();
        mImgPlaylistOptions = null;
        mImgBigPlaylistOptions = null;
        mImgTrackOptions = null;
        // The playlist in mTotalMng is cleared only outside detail mode, so in detail mode it
        // stays set after this fragment closes.
        if (!isFromDetailPlaylist) {
            mContext.mTotalMng.setPlaylistObject(null);
        }
    }

    /**
     * Asks for a name, pre-filled with the current one, before saveAllPlaylist; an empty name, or
     * one isPlaylistNameExisted reports, gets a toast and nothing is saved.
     */
    public void createDialogPlaylist(final PlaylistObject mPlaylistObject) {
        final EditText mEdPlaylistName = new EditText(mContext);
        mEdPlaylistName.setText(mPlaylistObject.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(getString(R.string.title_playlist_name)).setView(mEdPlaylistName)
                .setPositiveButton(getString(R.string.title_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mPlaylistName = mEdPlaylistName.getText().toString();
                        // The keyboard is hidden before validation, so it closes on every outcome;
                        // the AlertDialog also dismisses itself after the positive button.
                        ApplicationUtils.hiddenVirtualKeyboard(mContext, mEdPlaylistName);
                        if (StringUtils.isEmptyString(mPlaylistName)) {
                            mContext.showToast(R.string.info_playlistname_error);
                        } else {
                            if (mContext.mTotalMng.isPlaylistNameExisted(mPlaylistName)) {
                                mContext.showToast(R.string.info_playlist_name_existed);
                            } else {
                                mContext.saveAllPlaylist(mPlaylistObject, mPlaylistName);
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.title_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallowing the back key keeps the dialog open on back, while Cancel or a touch
                // outside still closes it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        AlertDialog mDialogPlaylist = builder.create();
        mDialogPlaylist.show();
        mDialogPlaylist.setCanceledOnTouchOutside(true);
        mDialogPlaylist.setCancelable(true);
    }

}
