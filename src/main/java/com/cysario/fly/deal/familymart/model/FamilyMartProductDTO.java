/*
 * Gson-mapped deal record whose getters turn raw JSON fields into display-ready values. Missing
 * strings and lists become empty values, prices are cut to whole numbers, and the two time fields
 * are parsed into Date objects. Every getter reads fields only, so the object can be reused as is
 * after deserialization.
 */
package com.cysario.fly.deal.familymart.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class FamilyMartProductDTO implements Serializable {
	private static final long serialVersionUID = 4774051367553571046L;
	@SerializedName("Bid")
	private UUID Bid;
	@SerializedName("DealEndTime")
	private String DealEndTime;
	@SerializedName("DealStartTime")
	private String DealStartTime;
    @SerializedName("DealName")
	private String DealName;
	@SerializedName("ImagePath")
	private String ImagePath;
	@SerializedName("Price")
	private double Price;
	@SerializedName("OriPrice")
	private double OriPrice;
	@SerializedName("DiscountString")
	private String DiscountString;
	@SerializedName("ShowUnit")
	private String ShowUnit;
	@SerializedName("SoldNumShow")
	private int SoldNumShow;
	@SerializedName("SoldOut")
	private boolean SoldOut;
	@SerializedName("DealTags")
	private ArrayList<Integer> DealTags;
	@SerializedName("Categories")
	private ArrayList<Integer> Categories;
	@SerializedName("IsFami")
	private boolean IsFami;
	@SerializedName("ShowExchangePrice")
	private boolean ShowExchangePrice;
	@SerializedName("ExchangePrice")
	private double ExchangePrice;
	@SerializedName("Seq")
	private int seq;

	public UUID getId(){
		return this.Bid;
	}

	public String getName() {
		return this.DealName == null ? "" : this.DealName;
	}

	public String getImagePath() {
		return this.ImagePath == null ? "" : this.ImagePath;
	}

	public int getSoldNumShow() {
		return this.SoldNumShow;
	}

	/**
	 * The unit text is a template where the literal two characters backslash-d are swapped for the
	 * sold count, e.g. unit "sold \d" with count 12 gives "sold 12"; a null unit or a negative
	 * count yields "".
	 */
	public String getSoldStatus() {
	    return ShowUnit != null && SoldNumShow >= 0 ? this.ShowUnit.replace("\\d", String.valueOf(SoldNumShow)) : "";
    }

	/**
	 * The cast truncates toward zero, so a price of 99.9 becomes 99.
	 */
	public int getPrice() {
		return (int) this.Price;
	}

	public int getOriginalPrice() {
		return (int) this.OriPrice;
	}

	public String getDiscount() {
		return this.DiscountString == null ? "" : this.DiscountString;
	}

	/**
	 * Expects the "yyyyMMdd HHmmss" shape: characters 0-3 are the year, 4-5 the month, 6-7 the
	 * day, position 8 is skipped as the separator, 9-10 the hour, 11-12 the minute and 13-14 the
	 * second.
	 */
	public Date getStartTime() {
		Date date = null;
		// Strings shorter than 15 characters, or null, skip parsing and return null.
		if (this.DealStartTime != null && this.DealStartTime.length() >= 15) {
			try {
				int year = Integer.parseInt(this.DealStartTime.substring(0, 4));
				int month = Integer.parseInt(this.DealStartTime.substring(4, 6));
				int date_ = Integer.parseInt(this.DealStartTime.substring(6, 8));
				int hour = Integer.parseInt(this.DealStartTime.substring(9, 11));
				int min = Integer.parseInt(this.DealStartTime.substring(11, 13));
				int seconds = Integer.parseInt(this.DealStartTime.substring(13, 15));
				// The Date constructor counts years from 1900 and months from zero, and reads the
				// fields in the device's default time zone.
				date = new Date(year - 1900, month - 1, date_, hour, min, seconds);
			} catch (NumberFormatException e) {
				// Non-numeric parts are logged and the method still returns null.
				e.printStackTrace();
			}
		}
		return date;
	}

	public Date getEndTime() {
		Date date = null;
		// A new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe to share.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
		try {
			// The " +0800" suffix is removed first because the pattern has no zone field, so the
			// remaining text is read in the default time zone.
			date = this.DealEndTime == null ? null : formatter.parse(this.DealEndTime.replace(" +0800", ""));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public boolean isSoldOut() {
		return this.SoldOut;
	}

    public ArrayList<Integer> getDealTag() {
        // When the field is null, a new empty list comes back each time, so items added to it are
        // not kept on this object.
        return this.DealTags == null ? new ArrayList<Integer>() : this.DealTags;
    }

	public ArrayList<Integer> getCategories() {
		return this.Categories == null ? new ArrayList<Integer>() : this.Categories;
	}

	public boolean isFamilyMart() {
		return this.IsFami;
	}

	public boolean showExchangePrice() {
		return this.ShowExchangePrice;
	}

	public int getFamilyMartPrice() {
		return (int) this.ExchangePrice;
	}

	public int getSequence() {
		return seq;
	}
}
