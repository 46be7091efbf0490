/*
 * Maps one store entry of a deal's availabilities from JSON. Every getter turns null into "". The
 * has* predicates are built on those getters, so a null field and an empty string both count as
 * missing. hasOtherData includes the result of hasTrafficInfo.
 */
package com.teldebex.e7plife.module.api.deal.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PponStore implements Serializable
{
	private static final long serialVersionUID = -1317361032497719161L;

	@SerializedName("Guid")
	private String mGuid;
	
	public String getGuid()
	{
		return mGuid == null ? "" : mGuid;
	}
	
	@SerializedName("StoreName")
	private String mStoreName;
	
	public String getStoreName()
	{
		return mStoreName == null ? "" : mStoreName;
	}
	
	@SerializedName("Phone")
	private String mPhone;
	
	public String getPhone()
	{
		return mPhone == null ? "" : mPhone;
	}

	@SerializedName("Address")
	private String mAddress;
	
	public String getAddress()
	{
		return mAddress == null ? "" : mAddress;
	}
	
	@SerializedName("OpenTime")
	private String mOpenTime;
	
	public String getOpenTime()
	{
		return mOpenTime == null ? "" : mOpenTime;
	}
	
	@SerializedName("CloseDate")
	private String mCloseDate;
	
	public String getCloseDate()
	{
		return mCloseDate == null ? "" : mCloseDate;
	}
	
	@SerializedName("Remarks")
	private String mRemarks;
	
	public String getRemarks()
	{
		return mRemarks == null ? "" : mRemarks;
	}
	
	@SerializedName("Mrt")
	private String mMrt;
	
	public String getMrt()
	{
		return mMrt == null ? "" : mMrt;
	}
	
	@SerializedName("Car")
	private String mCar;
	
	public String getCar()
	{
		return mCar == null ? "" : mCar;
	}
	
	@SerializedName("Bus")
	private String mBus;
	
	public String getBus()
	{
		return mBus == null ? "" : mBus;
	}
	
	@SerializedName("OtherVehicles")
	private String mOtherVehicles;
	
	public String getOtherVehicles()
	{
		return mOtherVehicles == null ? "" : mOtherVehicles;
	}
	
	@SerializedName("WebUrl")
	private String mWebUrl;
	
	public String getWebUrl()
	{
		return mWebUrl == null ? "" : mWebUrl;
	}
	
	@SerializedName("FbUrl")
	private String mFbUrl;
	
	public String getFbUrl()
	{
		return mFbUrl == null ? "" : mFbUrl;
	}
	
	@SerializedName("PlurkUrl")
	private String mPlurkUrl;
	
	public String getPlurkUrl()
	{
		return mPlurkUrl == null ? "" : mPlurkUrl;
	}
	
	@SerializedName("BlogUrl")
	private String mBlogUrl;
	
	public String getBlogUrl()
	{
		return mBlogUrl == null ? "" : mBlogUrl;
	}
	
	@SerializedName("OtherUrl")
	private String mOtherUrl;
	
	public String getOtherUrl()
	{
		return mOtherUrl == null ? "" : mOtherUrl;
	}
	
	/**
	 * getStoreName already maps null to "", so both null and "" give false. A whitespace-only name
	 * counts as present.
	 */
	public boolean hasStoreName()
	{
		return !getStoreName().equals("");
	}
	
	public boolean hasAddressData()
	{
		return !getAddress().equals("");
	}
	
	public boolean hasPhoneData()
	{
		return !getPhone().equals("");
	}
	
	/**
	 * True if any of open time, close date, web URL or Fb URL is non-empty, or hasTrafficInfo
	 * holds. Remarks, PlurkUrl, BlogUrl and OtherUrl are not checked. For example, a store whose
	 * only data is Bus "Route 5" gives true through hasTrafficInfo.
	 */
	public boolean hasOtherData()
	{
		return (!getOpenTime().equals("") || !getCloseDate().equals("") || hasTrafficInfo() ||
				!getWebUrl().equals("") || !getFbUrl().equals(""));
	}
	
	/**
	 * True as soon as one of the four transport fields is non-empty. If all four are null or "",
	 * it returns false.
	 */
	public boolean hasTrafficInfo()
	{
		return (!getCar().equals("") || !getBus().equals("") || !getMrt().equals("") || !getOtherVehicles().equals(""));
	}
}
