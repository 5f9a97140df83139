/*
 * Binds the rows of a track list in which some positions are native ad slots, and filters the list
 * through a cached song search. getNormalView inflates item_track once per row view and keeps the
 * row's child views in a ViewHolder tag. On each bind it either fills in the song's title,
 * duration, artwork and download state, or, for an item with a banner type, shows the currently
 * loaded native ad. Taps go to an OnTrackListener set with setOnTrackListener. getFilter passes
 * the query and the type from setTypeFilter to TotalDataManager, then swaps in the list it
 * returns.
 */
package com.zennenex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennenex.app.DBFragmentActivity;
import com.zennenex.app.R;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.NativeAdsMng;
import com.zennenex.app.dataMng.TotalDataManager;
import com.zennenex.app.download.DBDownloadSongManager;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.view.CircularProgressBar;
import com.ypyproductions.abtractclass.DBBaseAdapter;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

public class TrackAdapter extends DBBaseAdapter implements IVoleMusicConstants, Filterable {
    public static final String TAG = TrackAdapter.class.getSimpleName();
    private Typeface mTypefaceBold;
    private Typeface mTypefaceLight;
    private DisplayImageOptions mOptions;
    private final DBDownloadSongManager mDownloadMng;
    private final TotalDataManager mTotalMng;
    private OnTrackListener onTrackListener;
    /**
     * Search type sent with each query to startFindCachedSong; it is read when filtering runs, so
     * set it before calling filter().
     */
    private int typeFilter;
    /**
     * Chooses the row background only when a row view is first inflated; recycled rows keep the
     * background they were created with.
     */
    private boolean isPlayingList;

    public TrackAdapter(Activity mContext, ArrayList<TrackObject> listTrackObjects, Typeface mTypefaceBold, Typeface mTypefaceLight, DisplayImageOptions mOptions) {
        super(mContext, listTrackObjects);
        this.mTypefaceBold = mTypefaceBold;
        this.mTypefaceLight = mTypefaceLight;
        this.mOptions = mOptions;
        mDownloadMng = DBDownloadSongManager.getInstance(mContext);
        mTotalMng = TotalDataManager.getInstance();
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // With no recycled view, the layout is inflated and its children are looked up once and
        // kept in the holder tag; later binds of a reused view read them back from that tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_track, null);
            convertView.setTag(mHolder);

            mHolder.mImgSongs = (ImageView) convertView.findViewById(R.id.img_songs);
            mHolder.mImgDownload = (CircularProgressBar) convertView.findViewById(R.id.img_status_download);
            mHolder.mImgAds = (ImageView) convertView.findViewById(R.id.img_adds);
            mHolder.ImgMenu = (ImageView) convertView.findViewById(R.id.img_menu);
            mHolder.mImgFavorite = (ImageView) convertView.findViewById(R.id.img_favorite);
            mHolder.mTvSongName = (TextView) convertView.findViewById(R.id.tv_song);
            mHolder.mTvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
            mHolder.mTvTitleAds = (TextView) convertView.findViewById(R.id.tv_title_ads);
            mHolder.mTvBodyAds = (TextView) convertView.findViewById(R.id.tv_info_ads);
            mHolder.mTvBtAds = (TextView) convertView.findViewById(R.id.tv_button_ad);
            mHolder.mImgEditChoide = (LinearLayout) convertView.findViewById(R.id.img_edit_choice);
            mHolder.mLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);
            mHolder.mLayoutRoot.setBackgroundResource(isPlayingList ? R.drawable.bg_alpha_list_selector : R.drawable.bg_white_list_selector);
            mHolder.mLayoutContent = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            mHolder.mLayoutAds = (RelativeLayout) convertView.findViewById(R.id.layout_ads);

            // Set typeFace
            mHolder.mTvSongName.setTypeface(mTypefaceBold);
            mHolder.mTvDuration.setTypeface(mTypefaceLight);
            mHolder.mTvBtAds.setTypeface(mTypefaceLight);
            mHolder.mTvTitleAds.setTypeface(mTypefaceBold);
            mHolder.mTvBodyAds.setTypeface(mTypefaceLight);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The item is cast to TrackObject, so the list must hold only TrackObject instances.
        final TrackObject mTrackObject = (TrackObject) mListObjects.get(position);
        // An empty banner type marks a normal track row; any other value makes this position an ad
        // slot.
        if (StringUtils.isEmptyString(mTrackObject.getBannerType())) {
            mHolder.mLayoutAds.setVisibility(View.GONE);
            mHolder.mLayoutContent.setVisibility(View.VISIBLE);
            // Set Data
            mHolder.mTvSongName.setText(mTrackObject.getTitle());

            // Integer division truncates, so a duration of 215500 gives 215. The context must be a
            // DBFragmentActivity for the formatting call below.
            long duration = mTrackObject.getDuration() / 1000;
            mHolder.mTvDuration.setText(((DBFragmentActivity) mContext).getStringDuration(duration));
            String artwork = mTrackObject.getArtworkUrl();
            if (!StringUtils.isEmptyString(artwork)) {
                if (artwork.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(artwork, mHolder.mImgSongs, mOptions);
                } else {
                    artwork = "file://" + artwork;
                    ImageLoader.getInstance().displayImage(artwork, mHolder.mImgSongs, mOptions);
                }
            } else {
                // Setting the default icon also replaces artwork left over from a recycled row.
                mHolder.mImgSongs.setImageResource(R.drawable.ic_music_default);
            }

            // Listeners are attached on every bind, so a recycled row reports the track it now
            // shows and not the one it held before.
            mHolder.mLayoutRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onTrackListener != null) {
                        onTrackListener.onListenTrack(mTrackObject);
                    }
                }
            });

            // Final copy so the anonymous menu listener can reach the menu view.
            final ViewHolder holder = mHolder;
            // Both icons are set on every bind, so a downloading track shows progress instead of
            // the menu and any other track shows the menu, including on recycled rows.
            boolean isDownload = mTotalMng.isDownloadingSong(mTrackObject.getId());
            mHolder.ImgMenu.setVisibility(isDownload ? View.INVISIBLE : View.VISIBLE);
            mHolder.mImgDownload.setVisibility(isDownload ? View.VISIBLE : View.INVISIBLE);
            // The favorite icon marks tracks that TotalDataManager reports as already downloaded.
            mHolder.mImgFavorite.setVisibility(mTotalMng.isDownloadedSong(mContext, mTrackObject) ? View.VISIBLE : View.INVISIBLE);
            mHolder.ImgMenu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onTrackListener != null) {
                        // The menu icon itself is passed as the parent view for the menu.
                        onTrackListener.onShowMenu(holder.ImgMenu, mTrackObject);
                    }

                }
            });
        } else {
            // Both layouts are hidden first, so an ad slot with no loaded ad shows as an empty
            // row.
            mHolder.mLayoutAds.setVisibility(View.GONE);
            mHolder.mLayoutContent.setVisibility(View.GONE);
            NativeAd mNativeAd = NativeAdsMng.getInstance().getNativeAd();
            if (mNativeAd != null && mNativeAd.isAdLoaded()) {
                mHolder.mLayoutAds.setVisibility(View.VISIBLE);
                String titleForAd = mNativeAd.getAdTitle();
                NativeAd.Image iconForAd = mNativeAd.getAdIcon();
                String titleForAdButton = mNativeAd.getAdCallToAction();
                String textForAdBody = mNativeAd.getAdBody();
                mHolder.mTvBodyAds.setText(textForAdBody);
                mHolder.mTvTitleAds.setText(titleForAd);
                mHolder.mTvBtAds.setText(titleForAdButton);
                NativeAd.downloadAndDisplayImage(iconForAd, mHolder.mImgAds);
                // The AdChoicesView is added only to an empty container, so a recycled ad row
                // never gains a second one; a reused row keeps the one it already has.
                if (mHolder.mImgEditChoide.getChildCount() == 0) {
                    AdChoicesView mAdChoicesView = new AdChoicesView(mContext, mNativeAd);

                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    mHolder.mImgEditChoide.addView(mAdChoicesView, mLayoutParams);
                }
                // Registers the ad layout with the native ad so that the ad SDK handles taps on
                // it.
                mNativeAd.registerViewForInteraction(mHolder.mLayoutAds);
            }
        }
        return convertView;
    }

    public void setOnTrackListener(OnTrackListener onTrackListener) {
        this.onTrackListener = onTrackListener;
    }

    /**
     * Child views of one inflated item_track row, found once and stored as that row's tag.
     */
    private static class ViewHolder {
        public ImageView mImgSongs;
        public CircularProgressBar mImgDownload;
        public ImageView ImgMenu;
        public ImageView mImgFavorite;
        public TextView mTvSongName;
        public TextView mTvDuration;
        public RelativeLayout mLayoutRoot;
        public RelativeLayout mLayoutContent;
        public TextView mTvTitleAds;
        public TextView mTvBodyAds;
        public ImageView mImgAds;
        public LinearLayout mImgEditChoide;
        public TextView mTvBtAds;
        public RelativeLayout mLayoutAds;

    }

    /**
     * Callbacks for row and menu taps; neither is called while no listener is set.
     */
    public interface OnTrackListener {
        void onListenTrack(TrackObject trackObject);

        void onShowMenu(View parent, TrackObject trackObject);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, and it reads typeFilter when filtering runs, not
        // when it is created.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null query returns a count of 0 and no values, so nothing is published.
                if (charSequence != null) {
                    String data = charSequence.toString();
                    // Android runs performFiltering off the UI thread; this run's list goes to
                    // publishResults only through filterResults.
                    ArrayList<TrackObject> resultList = TotalDataManager.getInstance().startFindCachedSong(data, typeFilter);
                    // A null result leaves values null and count 0, so publishResults keeps the
                    // current list.
                    if (resultList != null) {
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Any non-null result replaces the shown list, including an empty one, which
                // clears every row.
                if (filterResults != null && filterResults.values != null) {
                    // The cast holds because values are only ever set from startFindCachedSong's
                    // ArrayList<TrackObject>.
                    setListObjects((ArrayList<TrackObject>) filterResults.values, false);
                }
            }
        };
        return filter;
    }

    public void setTypeFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public boolean isPlayingList() {
        return isPlayingList;
    }

    public void setIsPlayingList(boolean isPlayingList) {
        this.isPlayingList = isPlayingList;
    }
}
