package com.zennenex.app.object;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playlist keeps its track ids (what playlists.dat stores) and the track objects resolved from
 * them. Tracks are matched by id, since callers pass clones. The "nativead" placeholder has null
 * lists.
 */
public class PlaylistObject
{
	private long					id = -1;

	private String					name;

	private ArrayList<TrackObject>	listTrackObjects;

	private ArrayList<Long>			listTrackIds;

	public PlaylistObject()
	{
		listTrackObjects = new ArrayList<TrackObject>();
		listTrackIds = new ArrayList<Long>();
	}

	public PlaylistObject(long id, String name)
	{
		this();
		this.id = id;
		this.name = name;
	}

	/**
	 * Placeholder row (e.g. "nativead"): no lists.
	 */
	public PlaylistObject(String name)
	{
		this.name = name;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ArrayList<TrackObject> getListTrackObjects()
	{
		return listTrackObjects;
	}

	public void setListTrackObjects(ArrayList<TrackObject> listTrackObjects)
	{
		this.listTrackObjects = listTrackObjects;
	}

	public ArrayList<Long> getListTrackIds()
	{
		return listTrackIds;
	}

	public void setListTrackIds(ArrayList<Long> listTrackIds)
	{
		this.listTrackIds = listTrackIds;
	}

	/**
	 * The id is appended only when absent, so the id list is not changed while it is iterated
	 * to resolve its tracks.
	 */
	public void addTrackObject(TrackObject mTrackObject)
	{
		if (listTrackObjects != null)
		{
			listTrackObjects.add(mTrackObject);
		}
		if (listTrackIds != null && !listTrackIds.contains(mTrackObject.getId()))
		{
			listTrackIds.add(mTrackObject.getId());
		}
	}

	public void removeTrackObject(TrackObject mTrackObject)
	{
		long trackId = mTrackObject.getId();
		if (listTrackObjects != null)
		{
			Iterator<TrackObject> mIterator = listTrackObjects.iterator();
			while (mIterator.hasNext())
			{
				if (mIterator.next().getId() == trackId)
				{
					mIterator.remove();
				}
			}
		}
		if (listTrackIds != null)
		{
			Iterator<Long> mIterator = listTrackIds.iterator();
			while (mIterator.hasNext())
			{
				if (mIterator.next() == trackId)
				{
					mIterator.remove();
				}
			}
		}
	}

	public boolean isSongAlreadyExited(long trackId)
	{
		if (listTrackObjects != null)
		{
			for (TrackObject mTrackObject : listTrackObjects)
			{
				if (mTrackObject.getId() == trackId)
				{
					return true;
				}
			}
		}
		return listTrackIds != null && listTrackIds.contains(trackId);
	}

	/**
	 * {"id":id,"name":name,"tracks":[ids]}: the stored ids, then the ids of track objects set
	 * without them.
	 */
	public JSONObject toJson()
	{
		JSONObject mJsonObject = new JSONObject();
		try
		{
			mJsonObject.put("id", id);
			mJsonObject.put("name", name);
			ArrayList<Long> mListIds = new ArrayList<Long>();
			if (listTrackIds != null)
			{
				for (Long mId : listTrackIds)
				{
					if (!mListIds.contains(mId))
					{
						mListIds.add(mId);
					}
				}
			}
			if (listTrackObjects != null)
			{
				for (TrackObject mTrackObject : listTrackObjects)
				{
					if (!mListIds.contains(mTrackObject.getId()))
					{
						mListIds.add(mTrackObject.getId());
					}
				}
			}
			JSONArray mJsonArray = new JSONArray();
			for (Long mId : mListIds)
			{
				mJsonArray.put(mId.longValue());
			}
			mJsonObject.put("tracks", mJsonArray);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return mJsonObject;
	}
}
