/*
 * Describes one gift as parsed from JSON: pictures, names and an order end time kept as the raw
 * string OrderTimeE. Two values are derived from that string and stored after first use. One is a
 * Date, which setOrderTimeE clears. The other is a hyphen-delimited display string, which only its
 * own setter replaces.
 */
package com.cysario.fly.mgm.model;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class GiftInfoDTO implements Serializable {

    @SerializedName("AppPicUrl")
    private String AppPicUrl;
    public String getAppPicUrl() {
        return AppPicUrl;
    }

    public void setAppPicUrl(String value) {
        this.AppPicUrl = value;
    }

    @SerializedName("Bid")
    private String Bid;
    public String getBid() {
        return Bid;
    }

    public void setBid(String value) {
        this.Bid = value;
    }

    @SerializedName("ItemName")
    private String ItemName;
    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String value) {
        this.ItemName = value;
    }

    @SerializedName("Name")
    private String Name;
    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    @SerializedName("OrderTimeE")
    private String OrderTimeE;
    public String getOrderTimeE() {
        return OrderTimeE;
    }
    
    public void setOrderTimeE(String value) {
        this.OrderTimeE = value;
        // Drops the cached Date so the next getOrderTimeEDate call parses the new string.
        this.orderTimeEndDate = null;
    }
    
    private Date orderTimeEndDate = null;
    /**
     * Parses OrderTimeE on first call and reuses the result afterwards. If parsing throws, the
     * exception is logged, null is returned, and the next call tries again.
     */
    public Date getOrderTimeEDate() {
    	try{
    		if (orderTimeEndDate == null)
    			orderTimeEndDate = DateUtility.parseDateTime(OrderTimeE);
    		return orderTimeEndDate;
    	}catch(Exception ex){
    		LogUtils.logException(ex);
    	}
    	return null;
    }

    @SerializedName("PicUrl")
    private String PicUrl;
    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String value) {
        this.PicUrl = value;
    }
    
    /**
     * Not annotated, but Gson can still fill it if the JSON carries this exact key.
     */
    private String formatedgetDealEndTimeString;
    
    public String getFormatedDealEndDateString() {
		// Formats OrderTimeE once with hyphen delimiters. Later calls return the stored string
		// even if OrderTimeE has since changed.
		if (formatedgetDealEndTimeString == null)
			formatedgetDealEndTimeString = DateUtility.formatDateString(
                    getOrderTimeE(),
                    DateUtility.Delimiter.Hyphen);
		
		return formatedgetDealEndTimeString;
	}

	/**
	 * Returns the stored string without computing it, so this stays null until
	 * getFormatedDealEndDateString or the setter has run.
	 */
	public String getFormatedgetDealEndTimeString() {
		return formatedgetDealEndTimeString;
	}

	public void setFormatedgetDealEndTimeString(String formatedgetDealEndTimeString) {
		this.formatedgetDealEndTimeString = formatedgetDealEndTimeString;
	}
    
    
}
