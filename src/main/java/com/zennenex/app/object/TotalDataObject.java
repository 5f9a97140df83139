/*
 * Holds one server result in three parts, a SettingObject, a list of TrackObject and a list of
 * PlaylistObject, which are stored and handed out by reference through the setters and getters.
 * onDestroy empties both lists before dropping them and then drops the settings. A caller that
 * still holds a list taken from a getter therefore sees it emptied as well.
 */
package com.zennenex.app.object;

import java.util.ArrayList;

/**
 * The result of a server call: settings, tracks and playlists.
 */
public class TotalDataObject
{
	private SettingObject				settingObject;

	private ArrayList<TrackObject>		listTrackObjects;

	private ArrayList<PlaylistObject>	playlistObjects;

	public TotalDataObject()
	{
	}

	public SettingObject getSettingObject()
	{
		return settingObject;
	}

	public void setSettingObject(SettingObject settingObject)
	{
		this.settingObject = settingObject;
	}

	public ArrayList<TrackObject> getListTrackObjects()
	{
		return listTrackObjects;
	}

	public void setListTrackObjects(ArrayList<TrackObject> listTrackObjects)
	{
		this.listTrackObjects = listTrackObjects;
	}

	public ArrayList<PlaylistObject> getPlaylistObjects()
	{
		return playlistObjects;
	}

	public void setPlaylistObjects(ArrayList<PlaylistObject> playlistObjects)
	{
		this.playlistObjects = playlistObjects;
	}

	public void onDestroy()
	{
		if (listTrackObjects != null)
		{
			listTrackObjects.clear();
			listTrackObjects = null;
		}
		if (playlistObjects != null)
		{
			playlistObjects.clear();
			playlistObjects = null;
		}
		settingObject = null;
	}
}
