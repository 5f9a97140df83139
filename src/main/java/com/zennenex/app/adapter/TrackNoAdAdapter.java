/*
 * Binds track rows that have no ad slots. getNormalView inflates item_track_no_ad once per row
 * view, keeps its children in a ViewHolder tag, and on each bind fills in title, duration, artwork
 * and download state from the TrackObject at that position. Taps on the row and on the menu icon
 * go to the OnTrackListener set through setOnTrackListener; with none set, taps do nothing.
 */
package com.zennenex.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zennenex.app.download.DBDownloadSongManager;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.view.CircularProgressBar;
import com.ypyproductions.abtractclass.DBBaseAdapter;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

public class TrackNoAdAdapter extends DBBaseAdapter implements IVoleMusicConstants {
	public static final String TAG = TrackNoAdAdapter.class.getSimpleName();
	private Typeface mTypefaceBold;
	private Typeface mTypefaceLight;
	private DisplayImageOptions mOptions;
	private final DBDownloadSongManager mDownloadMng;
	private final TotalDataManager mTotalMng;
	private OnTrackListener onTrackListener;

	public TrackNoAdAdapter(DBFragmentActivity mContext, ArrayList<TrackObject> listTrackObjects, Typeface mTypefaceBold,
			Typeface mTypefaceLight, DisplayImageOptions mOptions) {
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
		// Inflation and view lookups happen only for a new row; a recycled row reads its holder
		// back from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_track_no_ad, null);
			convertView.setTag(mHolder);

			mHolder.mImgSongs = (ImageView) convertView.findViewById(R.id.img_songs);
			mHolder.mImgDownload = (CircularProgressBar) convertView.findViewById(R.id.img_status_download);
			mHolder.mImgFavorite = (ImageView) convertView.findViewById(R.id.img_favorite);
			mHolder.ImgMenu = (ImageView) convertView.findViewById(R.id.img_menu);
			mHolder.mTvSongName = (TextView) convertView.findViewById(R.id.tv_song);
			mHolder.mTvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
			mHolder.mLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			// Set typeFace
			mHolder.mTvSongName.setTypeface(mTypefaceBold);
			mHolder.mTvDuration.setTypeface(mTypefaceLight);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The item is cast to TrackObject, so the list must hold only TrackObject instances.
		final TrackObject mTrackObject = (TrackObject) mListObjects.get(position);
		// Set Data
		mHolder.mTvSongName.setText(mTrackObject.getTitle());
		
		// Integer division truncates, so 215500 becomes 215 before getStringDuration formats it.
		long duration = mTrackObject.getDuration()/1000;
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
			mHolder.mImgSongs.setImageResource(R.drawable.ic_music_default);
		}

		// Set on every bind so a recycled row reports the track it now shows.
		mHolder.mLayoutRoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTrackListener != null) {
					onTrackListener.onListenTrack(mTrackObject);
				}
			}
		});

		final ViewHolder holder = mHolder;
		// Menu and progress are toggled together on each bind: a downloading track hides the menu
		// and shows progress, and any other track shows the menu.
		boolean isDownload = mTotalMng.isDownloadingSong(mTrackObject.getId());
		mHolder.ImgMenu.setVisibility(isDownload ? View.INVISIBLE : View.VISIBLE);
		mHolder.mImgDownload.setVisibility(isDownload ? View.VISIBLE : View.INVISIBLE);
		// The favorite icon marks tracks that TotalDataManager reports as downloaded.
		mHolder.mImgFavorite.setVisibility(mTotalMng.isDownloadedSong(mContext,mTrackObject) ? View.VISIBLE : View.INVISIBLE);
		mHolder.ImgMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTrackListener != null) {
					// The menu icon is passed as the parent view for the menu.
					onTrackListener.onShowMenu(holder.ImgMenu, mTrackObject);
				}

			}
		});
		return convertView;
	}
	
	public void setOnTrackListener(OnTrackListener onTrackListener) {
		this.onTrackListener = onTrackListener;
	}
	/**
	 * Child views of one inflated item_track_no_ad row, stored as its tag.
	 */
	private static class ViewHolder {
		public ImageView mImgSongs;
		public CircularProgressBar mImgDownload;
		public ImageView ImgMenu;
		public ImageView mImgFavorite;
		public TextView mTvSongName;
		public TextView mTvDuration;
		public RelativeLayout mLayoutRoot;

	}

	/**
	 * A type separate from TrackAdapter.OnTrackListener with the same methods, so a listener for
	 * this adapter must implement this interface.
	 */
	public interface OnTrackListener {
		void onListenTrack(TrackObject trackObject);

		void onShowMenu(View parent, TrackObject trackObject);
	}
}
