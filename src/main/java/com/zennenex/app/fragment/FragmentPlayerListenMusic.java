/*
 * Shows the current track from MusicDataMng as a title line and round artwork, lets the user add
 * it to a playlist or toggle it as a favourite, and spins the artwork in step with playback.
 * findView wires the views and fills them through updateInformation. It also starts the spin if
 * the player is already playing. The first updateRotation call for a track builds the animation,
 * and later calls only flip the pause flag; resetRotation(true) re-arms creation for the next
 * track. The anonymous RotateAnimation reads mPaused and mElapsedAtPause on every frame, so these
 * fields link the callers to the running animation.
 */
package com.zennenex.app.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zennenex.app.DBFragmentActivity;
import com.zennenex.app.R;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.object.TrackObject;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.StringUtils;

/** The Class <FragmentPlayerListenMusic>. */
public class FragmentPlayerListenMusic extends DBFragment implements IVoleMusicConstants {

    /** The tag. */
    public static final String TAG = FragmentPlayerListenMusic.class.getSimpleName();
    /**
     * Host activity, cast in findView; supplies fonts, dialogs, toasts and mTotalMng.
     */
    private DBFragmentActivity mContext;
    /** The m rotate. */
    private RotateAnimation rotate;
    /** The m img track. */
    private ImageView mImgTrack;
    /** The m tv song. */
    private TextView mTvSong;
    private ImageView mImgPlaylist;
    /** The m img fav. */
    private ImageView mImgFav;
    /**
     * Milliseconds of track per counted turn in startRotateAnim; being a float, the division
     * happens in floating point before truncation.
     */
    public static final float DELTA_TIME = 30000;
    /**
     * Offset of the frozen angle from the animation start, captured on the first frame of a pause;
     * 0 means not yet captured.
     */
    private long mElapsedAtPause = 0l;
    /**
     * True while playback is paused; the animation reads it on every frame to hold its angle.
     */
    private boolean mPaused;

    private DisplayImageOptions mCircleImgOptions;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_listen_music, container, false);
    }

    @Override
    public void findView() {
        mContext = (DBFragmentActivity) getActivity();
        mImgTrack = (ImageView) mRootView.findViewById(R.id.img_track);
        mTvSong = (TextView) mRootView.findViewById(R.id.tv_current_song);
        mTvSong.setTypeface(mContext.mTypefaceBold);
        mImgPlaylist = (ImageView) mRootView.findViewById(R.id.img_add_playlist);
        mImgPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackObject mCurrentTrack = MusicDataMng.getInstance().getCurrentTrackObject();
                if (mCurrentTrack != null) {
                    // The callback does nothing once the playlist dialog finishes.
                    mContext.showDialogPlaylist(mCurrentTrack, new IDBCallback() {

                        @Override
                        public void onAction() {

                        }
                    });
                }
            }
        });
        mImgFav = (ImageView) mRootView.findViewById(R.id.img_add_fav);
        mImgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TrackObject mCurrentTrack = MusicDataMng.getInstance().getCurrentTrackObject();
                if (mCurrentTrack != null) {
                    // Favourite status is a lookup of the track id in list 1 of mTotalMng; a
                    // non-null result counts as favourite, so each tap toggles it.
                    boolean isFav = (mContext.mTotalMng.getTrack(1, mCurrentTrack.getId()) != null);
                    if (isFav) {
                        mContext.mTotalMng.removeFavoriteObject(mContext, mCurrentTrack.getId(), new IDBCallback() {

                            @Override
                            public void onAction() {
                                mImgFav.setImageResource(R.drawable.ic_add_fav_normal);
                                mContext.showToast(R.string.info_remove_favorite_done);
                                // Icon, toast and update request change only inside the callback,
                                // after the removal completes; the adding branch passes 7 instead
                                // of 8.
                                mContext.startUpdateFavorite(8);
                            }
                        });
                    } else {
                        mContext.mTotalMng.addSongObjectToCached(mContext, 1, mCurrentTrack, new IDBCallback() {

                            @Override
                            public void onAction() {
                                mImgFav.setImageResource(R.drawable.ic_add_fav_active);
                                mContext.showToast(R.string.info_add_favorite_done);
                                mContext.startUpdateFavorite(7);
                            }
                        });
                    }
                }
            }
        });
        // ic_disk shows while artwork loads, and the very large corner radius rounds the image
        // into a circular shape.
        mCircleImgOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).showImageOnLoading(R.drawable.ic_disk)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(1000)).considerExifParams(true).build();
        updateInformation();
        // Arms updateRotation so the call below can build a new animation.
        isAllowSetNewImg = true;
        MediaPlayer mPlayer = MusicDataMng.getInstance().getPlayer();
        // The spin starts here only when a player exists and is already playing; otherwise a later
        // updateRotation call starts it.
        if (mPlayer != null && mPlayer.isPlaying()) {
            updateRotation(true);
        }
    }

    /**
     * Returns pause tracking to its idle values and re-arms animation creation; reached through
     * resetRotation(true).
     */
    private void resetState() {
        isAllowSetNewImg = true;
        mPaused = false;
        mElapsedAtPause = 0l;
    }

    /**
     * True until an animation has been set up for the current track; while false, updateRotation
     * only toggles pause.
     */
    private boolean isAllowSetNewImg;

    /**
     * Refreshes only the favourite icon with the same lookup as updateInformation; does nothing
     * when no track is current.
     */
    public void updateFavorite() {
        TrackObject mCurrentTrackObject = MusicDataMng.getInstance().getCurrentTrackObject();
        if (mCurrentTrackObject != null) {
            boolean isFav = (mContext.mTotalMng.getTrack(1, mCurrentTrackObject.getId()) != null);
            mImgFav.setImageResource(isFav ? R.drawable.ic_add_fav_active : R.drawable.ic_add_fav_normal);
        }

    }

    public void updateInformation() {
        TrackObject mCurrentTrackObject = MusicDataMng.getInstance().getCurrentTrackObject();
        if (mCurrentTrackObject != null) {
            boolean isFav = (mContext.mTotalMng.getTrack(1, mCurrentTrackObject.getId()) != null);
            mImgFav.setImageResource(isFav ? R.drawable.ic_add_fav_active : R.drawable.ic_add_fav_normal);
            // Selection is what lets a TextView with marquee ellipsizing scroll a long title.
            mTvSong.setSelected(true);
            mTvSong.setText(String.format(getString(R.string.format_current_song), mCurrentTrackObject.getTitle()));
            String mUri = mCurrentTrackObject.getArtworkUrl();
            if (!StringUtils.isEmptyString(mUri)) {
                if (mUri.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(mUri, mImgTrack, mCircleImgOptions);
                } else {
                    mUri = "file://" + mUri;
                    ImageLoader.getInstance().displayImage(mUri, mImgTrack, mCircleImgOptions);
                }
            } else {
                mImgTrack.setImageResource(R.drawable.ic_disk);
            }
        }
    }

    /**
     * On the first pass isPlay is ignored and startRotateAnim reads the playing state from the
     * player itself; on later calls mPaused is set from isPlay.
     */
    public void updateRotation(boolean isPlay) {
        TrackObject mCurrentTrackObject = MusicDataMng.getInstance().getCurrentTrackObject();
        if (mCurrentTrackObject != null) {
            if (isAllowSetNewImg) {
                // A track with a path needs a positive duration; with duration 0 the flag stays
                // true, so the next call tries again.
                if (!StringUtils.isEmptyString(mCurrentTrackObject.getPath())) {
                    long duration = mCurrentTrackObject.getDuration();
                    if (duration > 0) {
                        isAllowSetNewImg = false;
                        startRotateAnim(duration);
                    }
                } else {
                    String url = mCurrentTrackObject.getArtworkUrl();
                    // Without a path, the flag is cleared even when nothing gets animated, so such
                    // a track stays still until resetRotation(true).
                    isAllowSetNewImg = false;
                    if (!StringUtils.isEmptyString(url)) {
                        long duration = mCurrentTrackObject.getDuration();
                        if (duration > 0) {
                            startRotateAnim(duration);
                        }
                    } else {
                        mImgTrack.setImageResource(R.drawable.ic_disk);
                    }
                }
            } else {
                mPaused = !isPlay;
                if (mPaused) {
                    // Clearing the saved offset makes the next animation frame capture a fresh one
                    // for this pause.
                    mElapsedAtPause = 0l;
                }
            }
        }
    }

    /**
     * Pass true when the track changes so the next updateRotation builds a new animation; false
     * keeps the flags and only drops the running animation.
     */
    public void resetRotation(boolean isResetState) {
        if (isResetState) {
            resetState();
        }
        if (rotate != null) {
            mImgTrack.clearAnimation();
            rotate.cancel();
            rotate = null;
        }
    }

    private void startRotateAnim(long duration) {
        // Drops any earlier animation without touching the flags the caller has just set.
        resetRotation(false);
        // Whole turns over the track: 185000 ms gives (int) 6.17 = 6, so 2160 degrees across
        // 185000 ms; tracks under 30000 ms give 0 degrees and no visible spin.
        int delta = (int) (duration / DELTA_TIME);
        float toDegrees = 360 * delta;
        int curPos = 0;
        // Any exception from the player leaves curPos at 0 and mPaused unchanged, so the spin
        // starts from angle 0.
        try {
            MediaPlayer mMediaPlayer = MusicDataMng.getInstance().getPlayer();
            if (mMediaPlayer != null) {
                curPos = mMediaPlayer.getCurrentPosition();
                mPaused = !mMediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int finalPos = curPos;
        rotate = new RotateAnimation(0, toDegrees, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f) {

            private boolean isStarted;

            @Override
            public boolean getTransformation(long currentTime, Transformation outTransformation) {
                // Start at the current playback position, and hold the angle while paused
                if (!isStarted) {
                    isStarted = true;
                    // Backdating the start by the playback position puts the angle where playback
                    // is: 60000 ms into the 185000 ms track above gives about 700 of 2160 degrees.
                    setStartTime(currentTime - finalPos);
                }
                // Taken once per pause, since updateRotation zeroes the offset each time playback
                // pauses.
                if (mPaused && mElapsedAtPause == 0) {
                    mElapsedAtPause = currentTime - getStartTime();
                }
                if (mPaused) {
                    // Moving the start forward on each paused frame keeps elapsed time, and so the
                    // angle, fixed; on resume the last start time stays, so rotation continues
                    // from the held angle.
                    setStartTime(currentTime - mElapsedAtPause);
                }
                return super.getTransformation(currentTime, outTransformation);
            }
        };
        // The animation lasts exactly as long as the track.
        rotate.setDuration(duration);
        mImgTrack.startAnimation(rotate);
    }

    @Override
    public void onDestroy() {
        // Only the animation and the image options are released here; the view fields keep their
        // references.
        super.onDestroy();
        mCircleImgOptions = null;
        if (rotate != null) {
            rotate.cancel();
            rotate = null;
        }
    }
}
