/*
 * Lists playlists, each row showing a name, a track count and buttons to play all tracks or add
 * more, and mixes in native ad rows. Any item whose name equals "nativead", ignoring case, is
 * drawn from the shared ad held by NativeAdsMng rather than as a playlist. getNormalView switches
 * each recycled row between a content layout and an ad layout. A row tap opens an options dialog,
 * and both the dialog choices and the button taps go to the OnPlaylistListener set through
 * seOnPlaylistListener. When no listener is set, every action except opening the dialog is
 * ignored.
 */
package com.zennenex.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.zennenex.app.R;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.object.CategoryObject;
import com.zennenex.app.object.PlaylistObject;
import com.ypyproductions.abtractclass.DBBaseAdapter;

import java.util.ArrayList;

public class PlaylistAdapter extends DBBaseAdapter implements IVoleMusicConstants
{
    public static final String TAG = PlaylistAdapter.class.getSimpleName();
    private Typeface mTypefaceBold;
    private Typeface mTypefaceLight;
    protected ArrayList<CategoryObject> resultList;
    /**
     * Receives every playlist action. It stays null until seOnPlaylistListener is called.
     */
    private OnPlaylistListener onPlaylistListener;

    /**
     * getNormalView casts each entry to PlaylistObject, so the list must hold only PlaylistObject
     * items, including any "nativead" placeholder entries.
     */
    public PlaylistAdapter(Activity context, ArrayList<PlaylistObject> listPlaylistObjects, Typeface typefaceBold, Typeface typefaceLight)
    {
        super(context, listPlaylistObjects);
        mTypefaceBold = typefaceBold;
        mTypefaceLight = typefaceLight;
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
                convertView = mInflater.inflate(R.layout.item_playlist, null);

                // The reuse branch reads this tag back, so each inflated row carries its holder
                // before it can be recycled.
                convertView.setTag(mHolder);

                mHolder.mTvPlaylistName = (TextView) convertView.findViewById(R.id.tv_playlist_name);
                // Typefaces are set once at inflation: bold for the playlist name and ad title,
                // and light for the track count, ad body and ad button.
                mHolder.mTvPlaylistName.setTypeface(mTypefaceBold);
                mHolder.mTvNumberMusic = (TextView) convertView.findViewById(R.id.tv_number_music);
                mHolder.mTvNumberMusic.setTypeface(mTypefaceLight);
                mHolder.mBtnPlayAll = (ImageView) convertView.findViewById(R.id.btn_play_all);
                mHolder.mBtnAddMusic = (ImageView) convertView.findViewById(R.id.btn_add_songs);
                mHolder.mLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);

                mHolder.mImgEditChoide = (LinearLayout) convertView.findViewById(R.id.img_edit_choice);
                mHolder.mTvTitleAds = (TextView) convertView.findViewById(R.id.tv_title_ads);
                mHolder.mTvBodyAds = (TextView) convertView.findViewById(R.id.tv_info_ads);
                mHolder.mTvBtAds = (TextView) convertView.findViewById(R.id.tv_button_ad);

                mHolder.mLayoutContent = (RelativeLayout) convertView.findViewById(R.id.layout_content);
                mHolder.mLayoutAds = (RelativeLayout) convertView.findViewById(R.id.layout_ads);

                mHolder.mImgAds = (ImageView) convertView.findViewById(R.id.img_adds);
                mHolder.mTvBtAds.setTypeface(mTypefaceLight);
                mHolder.mTvTitleAds.setTypeface(mTypefaceBold);
                mHolder.mTvBodyAds.setTypeface(mTypefaceLight);
            }
            else
            {
                mHolder = (ViewHolder) convertView.getTag();
            }

            final PlaylistObject mPlaylistObject = (PlaylistObject) mListObjects.get(position);
            // The name is compared without case, so a playlist named "NativeAd" or "NATIVEAD" is
            // also drawn as an ad row.
            if (!mPlaylistObject.getName().equalsIgnoreCase("nativead"))
            {
                // Both layouts are set on every bind because a recycled row may last have been an
                // ad row.
                mHolder.mLayoutContent.setVisibility(View.VISIBLE);
                mHolder.mLayoutAds.setVisibility(View.GONE);
                mHolder.mTvPlaylistName.setText(mPlaylistObject.getName());
                // A null track list counts as zero tracks.
                int numberMusic = 0;
                if (mPlaylistObject.getListTrackObjects() != null)
                {
                    numberMusic = mPlaylistObject.getListTrackObjects().size();
                }
                String strNumb = "";
                // A count of 0 or 1 uses the singular format and anything larger uses the plural;
                // for example, 3 tracks formats format_number_musics with 3.
                if (numberMusic <= 1)
                {
                    strNumb = String.format(mContext.getString(R.string.format_number_music), numberMusic);
                }
                else
                {
                    strNumb = String.format(mContext.getString(R.string.format_number_musics), numberMusic);
                }
                mHolder.mTvNumberMusic.setText(strNumb);

                mHolder.mLayoutRoot.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A playlist with id -1 opens no dialog on a row tap, but its play-all and
                        // add buttons still report to the listener.
                        if (mPlaylistObject.getId() != -1)
                        {
                            showDiaglogOptions(mPlaylistObject);
                        }
                    }
                });
                // Button listeners are replaced on each bind so that they capture the playlist now
                // at this position.
                mHolder.mBtnPlayAll.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (onPlaylistListener != null)
                        {
                            onPlaylistListener.onPlayAllMusic(mPlaylistObject);
                        }
                    }
                });
                mHolder.mBtnAddMusic.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (onPlaylistListener != null)
                        {
                            onPlaylistListener.onAddMore(mPlaylistObject);
                        }
                    }
                });
            }
            else
            {
                // Both layouts start hidden, so the row shows neither content nor ad when no ad is
                // available or the ad has not loaded yet.
                mHolder.mLayoutContent.setVisibility(View.GONE);
                mHolder.mLayoutAds.setVisibility(View.GONE);
                NativeAd mNativeAd = NativeAdsMng.getInstance().getNativeAd();

                // The ad's title, icon, call to action and body are read only once the ad reports
                // itself loaded.
                if (mNativeAd != null && mNativeAd.isAdLoaded())
                {
                    mHolder.mLayoutAds.setVisibility(View.VISIBLE);
                    String title = mNativeAd.getAdTitle();
                    NativeAd.Image adIcon = mNativeAd.getAdIcon();
                    String button = mNativeAd.getAdCallToAction();
                    String body = mNativeAd.getAdBody();
                    mHolder.mTvBodyAds.setText(body);
                    mHolder.mTvTitleAds.setText(title);
                    mHolder.mTvBtAds.setText(button);
                    // The ad SDK's helper downloads the icon and places it into the ad image view.
                    NativeAd.downloadAndDisplayImage(adIcon, mHolder.mImgAds);

                    mNativeAd.getAdChoicesIcon();

                    // The AdChoices view is created only when its container is empty, so a
                    // recycled ad row does not gain a second one.
                    if (mHolder.mImgEditChoide.getChildCount() == 0)
                    {
                        AdChoicesView mAdChoicesView = new AdChoicesView(mContext, mNativeAd);
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        mHolder.mImgEditChoide.addView(mAdChoicesView, mLayoutParams);
                    }
                    // Passes the ad layout to the SDK so that taps and impressions on it are
                    // counted for this ad.
                    mNativeAd.registerViewForInteraction(mHolder.mLayoutAds);
                }
            }
        }

        return convertView;
    }

    /**
     * The chosen index follows the order of list_options_playlist: 0 opens the detail view, 1
     * renames and 2 deletes, and any other index does nothing. The cancel button has an empty
     * handler because AlertDialog closes itself when a button is pressed.
     */
    public void showDiaglogOptions(final PlaylistObject mPlaylistObject)
    {
        AlertDialog mDialog = new AlertDialog.Builder(mContext).setTitle(R.string.title_options)
                .setItems(R.array.list_options_playlist, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == 0)
                        {
                            if (onPlaylistListener != null)
                            {
                                onPlaylistListener.onViewDetail(mPlaylistObject);
                            }
                        }
                        else if (which == 1)
                        {
                            if (onPlaylistListener != null)
                            {
                                onPlaylistListener.onRenamePlaylist(mPlaylistObject);
                            }
                        }
                        else if (which == 2)
                        {
                            if (onPlaylistListener != null)
                            {
                                onPlaylistListener.onDeletePlaylist(mPlaylistObject);
                            }
                        }
                    }
                }).setPositiveButton(R.string.title_cancel, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();
        mDialog.show();
    }

    /**
     * Actions forwarded from the adapter. View detail, rename and delete come from the options
     * dialog, while play all and add more come from the row buttons.
     */
    public interface OnPlaylistListener
    {
        public void onViewDetail(PlaylistObject mPlaylistObject);

        public void onRenamePlaylist(PlaylistObject mPlaylistObject);

        public void onDeletePlaylist(PlaylistObject mPlaylistObject);

        public void onPlayAllMusic(PlaylistObject mPlaylistObject);

        public void onAddMore(PlaylistObject mPlaylistObject);
    }

    public void seOnPlaylistListener(OnPlaylistListener onPlaylistListener)
    {
        this.onPlaylistListener = onPlaylistListener;
    }

    /**
     * Every row holds both the playlist views and the ad views because both come from the same
     * layout; only their visibility changes per item.
     */
    private static class ViewHolder
    {
        public TextView mTvPlaylistName;
        public TextView mTvNumberMusic;
        public ImageView mBtnPlayAll;
        public ImageView mBtnAddMusic;
        public RelativeLayout mLayoutRoot;

        public ImageView mImgAds;
        public LinearLayout mImgEditChoide;
        public RelativeLayout mLayoutContent;
        public TextView mTvTitleAds;
        public TextView mTvBodyAds;
        public TextView mTvBtAds;
        public RelativeLayout mLayoutAds;
    }
}
