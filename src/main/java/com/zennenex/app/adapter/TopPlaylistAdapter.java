/*
 * A RecyclerView adapter that shows playlists as tiles, each with a title and the artwork of the
 * playlist's first track, optionally forced to a square size. onCreateViewHolder builds and sizes
 * each tile once, and onBindViewHolder fills it for a position and sends taps to
 * OnTopPlaylistListener.goToDetail. The list is loosely typed, but every entry must be a
 * PlaylistObject because binding casts to it.
 */
package com.zennenex.app.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennenex.app.DBFragmentActivity;
import com.zennenex.app.R;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.object.PlaylistObject;
import com.zennenex.app.object.TrackObject;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

public class TopPlaylistAdapter extends RecyclerView.Adapter<TopPlaylistAdapter.TopPlaylistHolder> implements IVoleMusicConstants
{
    public static final String TAG = TopPlaylistAdapter.class.getSimpleName();
    private DBFragmentActivity mContext;
    private Typeface mTypefaceLight;
    private ArrayList<? extends Object> listObjects;
    private DisplayImageOptions mImgOptions;
    /**
     * The side length given to each tile when it is above zero; 0 or less keeps the size from the
     * layout file.
     */
    private final int mSizeW;

    private OnTopPlaylistListener mOnTopPlaylistListener;

    public TopPlaylistAdapter(DBFragmentActivity context, ArrayList<? extends Object> listObjects, Typeface typefaceLight, int sizeW,
            DisplayImageOptions imgOptions)
    {
        super();
        this.mContext = context;
        this.mTypefaceLight = typefaceLight;
        this.listObjects = listObjects;
        this.mImgOptions = imgOptions;
        mSizeW = sizeW;
    }

    @Override
    public int getItemCount()
    {
        // A null list reports no items, so onBindViewHolder is never reached for it.
        return listObjects != null ? listObjects.size() : 0;
    }

    public ArrayList<? extends Object> getListObjects()
    {
        return listObjects;
    }

    /**
     * Only the reference is replaced; the RecyclerView shows the new list only after the caller
     * notifies the adapter.
     */
    public void setListObjects(ArrayList<? extends Object> listObjects)
    {
        this.listObjects = listObjects;
    }

    @Override
    public void onBindViewHolder(TopPlaylistHolder mHolder, int i)
    {
        final PlaylistObject mPlaylistObject = (PlaylistObject) listObjects.get(i);
        mHolder.mTvTitle.setText(mPlaylistObject.getName());

        // Artwork comes from the first track alone. With no tracks or an empty URL, the default
        // image is shown, which also clears the previous image of a recycled tile.
        if (mPlaylistObject.getListTrackObjects() != null && mPlaylistObject.getListTrackObjects().size() > 0)
        {
            TrackObject mTrackObject = mPlaylistObject.getListTrackObjects().get(0);
            String path = mTrackObject.getArtworkUrl();
            if (!StringUtils.isEmptyString(path))
            {
                ImageLoader.getInstance().displayImage(path, mHolder.mImgAlbum, mImgOptions);
            }
            else
            {
                mHolder.mImgAlbum.setImageResource(R.drawable.ic_rect_music_default);
            }
        }
        else
        {
            mHolder.mImgAlbum.setImageResource(R.drawable.ic_rect_music_default);
        }

        // The listener is replaced on each bind so that it captures the playlist now at this
        // position.
        mHolder.mRootLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mOnTopPlaylistListener != null)
                {
                    mOnTopPlaylistListener.goToDetail(mPlaylistObject);
                }
            }
        });
    }

    public interface OnTopPlaylistListener
    {
        public void goToDetail(PlaylistObject mPlaylistObject);
    }

    public void setOnTopPlaylistListener(OnTopPlaylistListener onTopPlaylistListener)
    {
        this.mOnTopPlaylistListener = onTopPlaylistListener;
    }

    @Override
    public TopPlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing the parent with false gives the root layout params suited to that parent without
        // attaching it, because RecyclerView attaches the view itself.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_top_playlist, parent, false);
        TopPlaylistHolder mHolder = new TopPlaylistHolder(mView);

        // For example, an mSizeW of 300 makes the tile 300 by 300. The cast requires layout_root
        // to sit inside a RelativeLayout in item_top_playlist.
        if (mSizeW > 0)
        {
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mHolder.mRootLayout.getLayoutParams();
            mLayoutParams.width = mSizeW;
            mLayoutParams.height = mSizeW;
            mHolder.mRootLayout.setLayoutParams(mLayoutParams);
        }

        // The typeface is set once per holder because it does not change between items.
        mHolder.mTvTitle.setTypeface(mTypefaceLight);
        return mHolder;
    }

    /**
     * Finds its three views once at construction, so binding does no further lookups.
     */
    public static class TopPlaylistHolder extends RecyclerView.ViewHolder
    {
        public TextView mTvTitle;
        public ImageView mImgAlbum;
        public RelativeLayout mRootLayout;

        public TopPlaylistHolder(View itemView)
        {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title_playlist);
            mImgAlbum = (ImageView) itemView.findViewById(R.id.img_playlist);
            mRootLayout = (RelativeLayout) itemView.findViewById(R.id.layout_root);
        }
    }
}
