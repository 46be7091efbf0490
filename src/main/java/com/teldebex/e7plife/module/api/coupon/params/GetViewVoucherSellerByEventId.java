/*
 * Holds the parameters of a voucher-seller lookup by event: an event id, latitude and longitude
 * kept as strings, and a user id set by its initializer. Getters turn unset fields into "".
 * getParams copies the four values into a map whose keys are the public constants. The same
 * constants are the Gson names, so the JSON from toString and the map use identical keys.
 */
package com.teldebex.e7plife.module.api.coupon.params;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class GetViewVoucherSellerByEventId implements Serializable
{
	private static final long serialVersionUID = 3402647554479312773L;

	public static final String EVENT_ID = "eventId";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String USER_ID = "userId";
	
	@Expose
	@SerializedName(EVENT_ID)
	private String mEventId;
	
	public void setEventId(String eventId)
	{
		mEventId = eventId;
	}
	
	public String getEventId()
	{
		return mEventId == null ? "" : mEventId;
	}
	
	@Expose
	@SerializedName(LATITUDE)
	private String mLatitude;
	
	/**
	 * Double.toString turns 25.03 into "25.03". A null argument is stored as "" rather than null,
	 * so Gson writes the key with an empty value instead of leaving it out of toString.
	 */
	public void setLatitude(Double latitude)
	{
		mLatitude = latitude == null ? "" : latitude.toString();
	}
	
	public String getLatitude()
	{
		return mLatitude == null ? "" : mLatitude;
	}
	
	@Expose
	@SerializedName(LONGITUDE)
	private String mLongitude;
	
	public void setLongitude(Double longitude)
	{
		mLongitude = longitude == null ? "" : longitude.toString();
	}
	
	public String getLongitude()
	{
		return mLongitude == null ? "" : mLongitude;
	}
	
	@Expose
	@SerializedName(USER_ID)
	private String mUserId = "YOUR_API_USER_ID";
	
	public String getUserId()
	{
		return mUserId;
	}
	
	@Override
	public String toString()
	{
		// excludeFieldsWithoutExposeAnnotation limits the JSON to the four @Expose fields, named
		// by their @SerializedName values. A new Gson is built on each call.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
	}
	
	/**
	 * request must not be null. All four keys are put even when a value is "", so the map always has
	 * four entries.
	 */
	public static HashMap<String, Object> getParams(GetViewVoucherSellerByEventId request)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(EVENT_ID, request.getEventId());
		params.put(LATITUDE, request.getLatitude());
		params.put(LONGITUDE, request.getLongitude());
		params.put(USER_ID, request.getUserId());
		return params;
	}
}
