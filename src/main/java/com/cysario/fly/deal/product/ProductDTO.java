/*
 * Deal record filled by Gson from the JSON keys named in SerializedName, and Serializable. Its
 * getters turn null strings into "" and null lists into empty lists, truncate decimal prices to
 * int, and parse the two deal times into Date, giving null when a time is missing or unreadable.
 */
package com.cysario.fly.deal.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class ProductDTO implements Serializable {

	private static final long serialVersionUID = 4774051367553571046L;

	@SerializedName("Bid")
	private UUID Bid;
	@SerializedName("DealName")
	private String DealName;
	@SerializedName("ImagePath")
	private String ImagePath;
	@SerializedName("SoldNumShow")
	private int SoldNumShow;
	@SerializedName("ShowUnit")
	private String ShowUnit;
	@SerializedName("Price")
	private double Price;
	@SerializedName("OriPrice")
	private double OriPrice;
	@SerializedName("DiscountString")
	private String DiscountString;
	@SerializedName("DealStartTime")
	private String DealStartTime;
	@SerializedName("DealEndTime")
	private String DealEndTime;
	@SerializedName("SoldOut")
	private boolean SoldOut;
	@SerializedName("DealTags")
	private ArrayList<Integer> DealTags;
	@SerializedName("Categories")
	private ArrayList<Integer> Categories;
	@SerializedName("IsFami")
	private boolean IsFami;
	@SerializedName("ExchangePrice")
	private double ExchangePrice;
	@SerializedName("ShowExchangePrice")
	private boolean ShowExchangePrice;
	@SerializedName("Seq")
	private int seq;
	
		
	public UUID getId() {
		return Bid;
	}

	public String getName() {
		return (DealName == null) ? "" : DealName;
	}

	public String getImagePath() {
		return (ImagePath == null) ? "" : ImagePath;
	}

	public int getSoldNumShow() {
		return SoldNumShow;
	}

	public String getSoldStatus() {
		if (ShowUnit != null && SoldNumShow >= 0) {
			// Needs a unit and a non-negative count; String.replace is not a regex call, so each
			// literal backslash-d pair in ShowUnit becomes the count.
			return ShowUnit.replace("\\d", String.valueOf(SoldNumShow));
		}

		return "";
	}

	public int getPrice() {
		// The cast drops the fraction: 99.9 becomes 99.
		return (int)Price;
	}

	public int getOriginalPrice() {
		return (int)OriPrice;
	}

	public String getDiscount() {
		return (DiscountString == null) ? "" : DiscountString;
	}

	public Date getStartTime() {
		Date startTime = null;
		// expected format: yyyyMMdd HHmmss
		if (DealStartTime != null && DealStartTime.length() >= 15) {
			try {
				int yr = Integer.parseInt(DealStartTime.substring(0, 4));
				int mth = Integer.parseInt(DealStartTime.substring(4, 6));
				int day = Integer.parseInt(DealStartTime.substring(6, 8));
				int hr = Integer.parseInt(DealStartTime.substring(9, 11));
				int min = Integer.parseInt(DealStartTime.substring(11, 13));
				int sec = Integer.parseInt(DealStartTime.substring(13, 15));

				// This deprecated constructor takes years since 1900 and a zero-based month, and
				// reads the fields in the device's default time zone, unlike getEndTime's fixed
				// GMT+08:00.
				startTime = new Date(yr - 1900, mth - 1, day, hr, min, sec);
			} catch (NumberFormatException e) {
				// A non-digit in any field leaves the result null.
				e.printStackTrace();
			}
		}
		
		return startTime;
	}
	
	public Date getEndTime() {
		Date endTimeDate = null;
		if (DealEndTime == null) {
			return endTimeDate;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

		try {
			// The " +0800" suffix is removed and the rest is read in the GMT+08:00 time zone.
			// A parse failure returns null.
			endTimeDate = sdf.parse(DealEndTime.replace(" +0800", ""));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return endTimeDate;
	}

	public boolean isSoldOut() {
		return SoldOut;
	}
	
	public ArrayList<Integer> getDealTag(){
		// The stored list itself is returned when present, so caller changes stay in this object;
		// the empty list for null is new on each call and not kept.
		return (DealTags == null) ? new ArrayList<Integer>() : DealTags;
	}
	
	public ArrayList<Integer> getCategories(){
		return (Categories == null) ? new ArrayList<Integer>() : Categories;
	}
	
	public boolean isFamilyMart(){
		return  IsFami;
	}
	
	public boolean showExchangePrice(){
		return  ShowExchangePrice;
	}
	
	public int getFamilyMartPrice(){
		return (int)ExchangePrice;
	}
	
	public int getSequence(){
		return seq;
	}
}
