/*
 * Mutable value holder for one ad banner: an id, a block of HTML markup, and integer width and
 * height, all set by the constructor and changeable through setters without validation.
 */
package com.zennenex.app.object;

public class BannerObject
{
	private String	adId;

	/**
	 * Stored exactly as passed; nothing here checks or changes the markup.
	 */
	private String	htmlCode;

	private int		adWidth;

	private int		adHeight;

	public BannerObject(String adId, String htmlCode, int adWidth, int adHeight)
	{
		this.adId = adId;
		this.htmlCode = htmlCode;
		this.adWidth = adWidth;
		this.adHeight = adHeight;
	}

	public String getAdId()
	{
		return adId;
	}

	public void setAdId(String adId)
	{
		this.adId = adId;
	}

	public String getHtmlCode()
	{
		return htmlCode;
	}

	public void setHtmlCode(String htmlCode)
	{
		this.htmlCode = htmlCode;
	}

	public int getAdWidth()
	{
		return adWidth;
	}

	public void setAdWidth(int adWidth)
	{
		this.adWidth = adWidth;
	}

	public int getAdHeight()
	{
		return adHeight;
	}

	public void setAdHeight(int adHeight)
	{
		this.adHeight = adHeight;
	}
}
