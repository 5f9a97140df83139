package com.zennenex.app.object;

/**
 * A music category; its keyword is the search term of its track list.
 */
public class CategoryObject
{
	private String	id;

	private String	name;

	private String	keyword;

	public CategoryObject(String id, String name, String keyword)
	{
		this.id = id;
		this.name = name;
		this.keyword = keyword;
	}

	public String getName()
	{
		return name;
	}

	public String getKeyword()
	{
		return keyword;
	}
}
