/*
 * Mutable holder pairing an int index with a TrackObject, with plain getters and setters and no
 * checks on either value.
 */
package com.zennenex.app.object;

public class AdTrackObject
{
	private int		index;

	private TrackObject	trackObject;

	public AdTrackObject(int index, TrackObject trackObject)
	{
		this.index = index;
		this.trackObject = trackObject;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public TrackObject getTrackObject()
	{
		return trackObject;
	}

	public void setTrackObject(TrackObject trackObject)
	{
		this.trackObject = trackObject;
	}
}
