/*
 * Shows tracks that the user can tick on or off, each row holding a title, a formatted duration,
 * artwork and a check mark. Selection state lives on each TrackObject. A row tap flips that state,
 * redraws the list and then informs the OnSelectTrackListener. getNumberTrackSelected counts the
 * ticked tracks across the whole list. The context must be a DBFragmentActivity because durations
 * are formatted through it.
 */
package com.zennenex.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.object.TrackObject;
import com.ypyproductions.abtractclass.DBBaseAdapter;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

public class SelectTrackAdapter extends DBBaseAdapter implements IVoleMusicConstants
{
    public static final String TAG = SelectTrackAdapter.class.getSimpleName();

    private DisplayImageOptions mOptions;
    private Typeface mTypefaceBold;
    private Typeface mTypefaceLight;
    private final TotalDataManager mTotalMng;

    /**
     * Null until setSelectOnTrackListener is called; when it is null, taps still toggle selection
     * but nobody is told.
     */
    private OnSelectTrackListener onTrackListener;

    /**
     * The base class keeps this list as mListObjects, and both getNormalView and
     * getNumberTrackSelected treat every entry as a TrackObject.
     */
    public SelectTrackAdapter(DBFragmentActivity context, ArrayList<TrackObject> listTrackObjects, Typeface typefaceBold, Typeface typefaceLight, DisplayImageOptions options)
    {
        super(context, listTrackObjects);
        mTypefaceBold = typefaceBold;
        mTypefaceLight = typefaceLight;
        mOptions = options;
        mTotalMng = TotalDataManager.getInstance();
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent)
    {
        {
            final ViewHolder mHolder;
            if (convertView == null)
            {
                mHolder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_select_track, null);

                // The reuse branch reads this tag back, so each inflated row carries its holder
                // before it can be recycled.
                convertView.setTag(mHolder);

                mHolder.mImgSongs = (ImageView) convertView.findViewById(R.id.img_songs);
                mHolder.ImgChecked = (ImageView) convertView.findViewById(R.id.img_check);
                mHolder.mTvSongName = (TextView) convertView.findViewById(R.id.tv_song);
                mHolder.mTvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
                mHolder.mLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);

                mHolder.mTvSongName.setTypeface(mTypefaceBold);
                mHolder.mTvDuration.setTypeface(mTypefaceLight);
            }
            else
            {
                mHolder = (ViewHolder) convertView.getTag();
            }

            final TrackObject mTrackObject = (TrackObject) mListObjects.get(position);
            mHolder.mTvSongName.setText(mTrackObject.getTitle());
            // The duration is in milliseconds and is divided down to whole
            // seconds. For example, 215000 becomes 215.
            long duration = mTrackObject.getDuration() / 1000;
            // The cast works because the constructor accepts only a DBFragmentActivity as the
            // context.
            mHolder.mTvDuration.setText(((DBFragmentActivity) mContext).getStringDuration(duration));
            String path = mTrackObject.getArtworkUrl();
            if (!StringUtils.isEmptyString(path))
            {
                if (path.startsWith("http"))
                {
                    ImageLoader.getInstance().displayImage(path, mHolder.mImgSongs, mOptions);
                }
                else
                {
                    path = "file://" + path;
                    ImageLoader.getInstance().displayImage(path, mHolder.mImgSongs, mOptions);
                }
            }
            else
            {
                // Setting the default image also replaces any artwork left over in a recycled row.
                mHolder.mImgSongs.setImageResource(R.drawable.ic_music_default);
            }
            // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
            // shift when it is toggled.
            mHolder.ImgChecked.setVisibility(mTrackObject.isSelected() ? View.VISIBLE : View.INVISIBLE);
            mHolder.mLayoutRoot.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The state is flipped before the redraw and the callback, so both already see
                    // the new value; a count taken inside onCheckTrack includes this tap.
                    mTrackObject.setIsSelected(!mTrackObject.isSelected());
                    notifyDataSetChanged();
                    if (onTrackListener != null)
                    {
                        onTrackListener.onCheckTrack(mTrackObject);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Loops over the whole list, not just the visible rows, and returns 0 for a null or empty
     * list.
     */
    public int getNumberTrackSelected()
    {
        int numb = 0;
        if (mListObjects != null && mListObjects.size() > 0)
        {
            ArrayList<TrackObject> mListTracks = (ArrayList<TrackObject>) mListObjects;
            for (TrackObject mTrackObject : mListTracks)
            {
                if (mTrackObject.isSelected())
                {
                    numb++;
                }
            }
        }
        return numb;
    }

    private static class ViewHolder
    {
        public ImageView mImgSongs;
        public TextView mTvSongName;
        public TextView mTvDuration;
        public RelativeLayout mLayoutRoot;
        public ImageView ImgChecked;
    }

    public interface OnSelectTrackListener
    {
        public void onCheckTrack(TrackObject mTrackObject);
    }

    public void setSelectOnTrackListener(OnSelectTrackListener onTrackListener)
    {
        this.onTrackListener = onTrackListener;
    }
}
