package com.zennenex.app.object;

/**
 * One ad unit: the network type ("facebook", "admob", "heyzap") and its unit or placement id.
 */
public class AdObject
{
	private String	type;

	private String	id;

	public AdObject()
	{
	}

	public AdObject(String type, String id)
	{
		this.type = type;
		this.id = id;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
}
