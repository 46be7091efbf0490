/*
 * Serializable Gson record for a card's visual style: a numeric id, title, image reference and
 * background color, with plain accessors.
 */
package com.cysario.fly.mgm.card.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardStyleDTO implements Serializable
{
	/**
	 * Numeric id; reads zero when the JSON omits Id.
	 */
	@SerializedName("Id")
	private int Id;
	@SerializedName("Title")
	private String Title;
	@SerializedName("ImagePic")
	private String ImagePic;
	/**
	 * Stored as the JSON string, with no color parsing or format check.
	 */
	@SerializedName("BackgroundColor")
	private String BackgroundColor;

	public String getBackgroundColor()
	{
		return BackgroundColor;
	}

	public int getId()
	{
		return Id;
	}

	public String getImagePic()
	{
		return ImagePic;
	}

	public String getTitle()
	{
		return Title;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		BackgroundColor = backgroundColor;
	}

	public void setId(int id)
	{
		Id = id;
	}

	public void setImagePic(String imagePic)
	{
		ImagePic = imagePic;
	}

	public void setTitle(String title)
	{
		Title = title;
	}

}
