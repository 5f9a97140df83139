/*
 * Describes one playable item, either a streamed track named by a numeric id or a downloaded file
 * named by a path relative to the download directory; a non-empty path decides which, through
 * isOffline and getURI. The same type can instead hold only bannerType, bannerID and type, and it
 * also carries a download percent, a download link and a selection flag. toJsonObject and clone
 * carry over the track fields only.
 */
package com.zennenex.app.object;

import android.content.Context;

import com.zennenex.app.dataMng.LugeSoftNetUtils;
import com.zennenex.app.dataMng.TotalDataManager;
import com.ypyproductions.utils.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackObject
{
	private long	id;

	private long	duration;

	private String	title;

	private String	artworkUrl;

	private String	path;

	private String	bannerType;

	private String	bannerID;

	private String	type;

	private float	percent;

	private String	linkDownload;
	
	private boolean isSelected;

	/**
	 * Sets only the banner fields; id stays 0 and path null, so getURI returns null for such an
	 * entry.
	 */
	public TrackObject(String bannerType, String bannerID, String type)
	{
		super();
		this.bannerType = bannerType;
		this.bannerID = bannerID;
		this.type = type;
	}

	/**
	 * Leaves path null, so isOffline is false and getURI builds a stream URL when id is above 0.
	 */
	public TrackObject(long id, long duration, String title, String artworkUrl)
	{
		this.id = id;
		this.duration = duration;
		this.title = title;
		this.artworkUrl = artworkUrl;
	}

	/**
	 * The path is resolved against the download directory in getURI; id stays 0.
	 */
	public TrackObject(String path, String artworkUrl)
	{
		this.path = path;
		this.artworkUrl = artworkUrl;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public TrackObject()
	{
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getArtworkUrl()
	{
		return artworkUrl;
	}

	public void setArtworkUrl(String artworkUrl)
	{
		this.artworkUrl = artworkUrl;
	}

	/**
	 * trackID, duration and title are always put, artwork_url and path only when non-empty; put
	 * with a null title drops that key, and any JSONException makes the method return null.
	 */
	public JSONObject toJsonObject()
	{
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("trackID", id);
			mJsonObject.put("duration", duration);
			mJsonObject.put("title", title);
			if (!StringUtils.isEmptyString(artworkUrl)) {
				mJsonObject.put("artwork_url", artworkUrl);
			}
			if (!StringUtils.isEmptyString(path)) {
				mJsonObject.put("path", path);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mJsonObject = null;
		}
		return mJsonObject;
	}

	@Override
	public TrackObject clone()
	{
		// Copies id, duration, title, artworkUrl and path only; bannerType, bannerID, type,
		// percent, linkDownload and isSelected return to their defaults in the copy. Object.clone
		// is not called, so no CloneNotSupportedException can arise.
		TrackObject mTrackObject = null;
		if (StringUtils.isEmptyString(path)) {
			mTrackObject = new TrackObject(id, duration, title, artworkUrl);
		} else {
			mTrackObject = new TrackObject(path, artworkUrl);
			mTrackObject.setTitle(title);
			mTrackObject.setDuration(duration);
			mTrackObject.setId(id);
		}
		return mTrackObject;
	}

	public String getBannerType()
	{
		return bannerType;
	}

	public void setBannerType(String bannerType)
	{
		this.bannerType = bannerType;
	}

	public String getBannerID()
	{
		return bannerID;
	}

	public void setBannerID(String bannerID)
	{
		this.bannerID = bannerID;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public float getPercent()
	{
		return percent;
	}

	public void setPercent(float percent)
	{
		this.percent = percent;
	}

	/**
	 * With a path, returns the absolute path only if that name exists as a regular file in the
	 * download directory, else null, ignoring id. Without one, id 42 gives the base URL plus
	 * stream.php?id=42, and id 0 or below gives null.
	 */
	public String getURI(Context mContext)
	{
		if (!StringUtils.isEmptyString(path)) {
			File mDirFile = TotalDataManager.getInstance().getDirectoryDownloaded(mContext);
			File mFile = new File(mDirFile, path);
			if (mFile.exists() && mFile.isFile()) {
				return mFile.getAbsolutePath();
			}
		} else {
			if (id > 0) {
				return LugeSoftNetUtils.getBaseUrl() + "stream.php?id=" + id;
			}
		}
		return null;
	}

	/**
	 * Looks only at path, not the file itself, so a track can be offline while getURI still
	 * returns null.
	 */
	public boolean isOffline()
	{
		return (!StringUtils.isEmptyString(path));
	}

	public String getLinkDownload()
	{
		return linkDownload;
	}

	public void setLinkDownload(String linkDownload)
	{
		this.linkDownload = linkDownload;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setIsSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}
}
