/*
 * A country record whose name, code and flag file are fixed at construction; only the selection
 * flag changes afterwards, and it starts false until setSelect is called.
 */
package com.zennenex.app.object;

/**
 * A country: name, code and flag image file name (under assets/country/).
 */
public class CountryObject
{
	private String	name;

	private String	code;

	private String	img;

	private boolean	isSelect;

	public CountryObject(String name, String code, String img)
	{
		this.name = name;
		this.code = code;
		this.img = img;
	}

	public String getName()
	{
		return name;
	}

	public String getCode()
	{
		return code;
	}

	public String getImg()
	{
		return img;
	}

	public boolean isSelect()
	{
		return isSelect;
	}

	public void setSelect(boolean isSelect)
	{
		this.isSelect = isSelect;
	}
}
