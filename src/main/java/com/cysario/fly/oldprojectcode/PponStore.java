/*
 * Holds one store's details as parsed from JSON by Gson, which fills each field from the key named
 * in its SerializedName annotation. Every text getter turns a null field into an empty string, so
 * a missing key and an empty value read the same. The has-checks build on that by comparing getter
 * results with the empty string. Setters store values as given, null included, and the getters
 * absorb the null later.
 */
package com.cysario.fly.oldprojectcode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PponStore implements Serializable {

    /**
     * A fixed serialization ID keeps Java-serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -1317361032497719161L;
    @SerializedName("Address")
    private String mAddress;
    @SerializedName("BlogUrl")
    private String mBlogUrl;
    @SerializedName("Bus")
    private String mBus;
    @SerializedName("Car")
    private String mCar;
    @SerializedName("CloseDate")
    private String mCloseDate;
    /**
     * A primitive, so it reads false when the JSON lacks the key or the object is built with new.
     */
    @SerializedName("CreditcardAvailable")
    private boolean mCreditcardAvailable;
    @SerializedName("FbUrl")
    private String mFbUrl;
    @SerializedName("Guid")
    private String mGuid;
    /**
     * Coordinates are kept as text exactly as received; nothing here parses or range-checks them.
     */
    @SerializedName("Latitude")
    private String mLatitude;
    @SerializedName("Longitude")
    private String mLongitude;
    @SerializedName("Mrt")
    private String mMrt;
    @SerializedName("OpenTime")
    private String mOpenTime;
    @SerializedName("OtherUrl")
    private String mOtherUrl;
    @SerializedName("OtherVehicles")
    private String mOtherVehicles;
    @SerializedName("Phone")
    private String mPhone;
    @SerializedName("PlurkUrl")
    private String mPlurkUrl;
    @SerializedName("Remarks")
    private String mRemarks;
    @SerializedName("StoreName")
    private String mStoreName;
    @SerializedName("WebUrl")
    private String mWebUrl;

    /**
     * Same pattern as every text getter below: null becomes the empty string, and any other value,
     * blanks included, is returned unchanged.
     */
    public String getAddress() {
        if (mAddress == null) {
            return "";
        } else {
            return mAddress;
        }
    }

    public String getBlogUrl() {
        if (mBlogUrl == null) {
            return "";
        } else {
            return mBlogUrl;
        }
    }

    public String getBus() {
        if (mBus == null) {
            return "";
        } else {
            return mBus;
        }
    }

    public String getCar() {
        if (mCar == null) {
            return "";
        } else {
            return mCar;
        }
    }

    public String getCloseDate() {
        if (mCloseDate == null) {
            return "";
        } else {
            return mCloseDate;
        }
    }

    /**
     * Returns the stored flag directly; a primitive needs no null handling.
     */
    public boolean getCreditcardAvailable() {
        return mCreditcardAvailable;
    }

    public String getFbUrl() {
        if (mFbUrl == null) {
            return "";
        } else {
            return mFbUrl;
        }
    }

    public String getGuid() {
        if (mGuid == null) {
            return "";
        } else {
            return mGuid;
        }
    }

    public String getLatitude() {
        if (mLatitude == null) {
            return "";
        } else {
            return mLatitude;
        }
    }

    public String getLongitude() {
        if (mLongitude == null) {
            return "";
        } else {
            return mLongitude;
        }
    }

    public String getMrt() {
        if (mMrt == null) {
            return "";
        } else {
            return mMrt;
        }
    }

    public String getOpenTime() {
        if (mOpenTime == null) {
            return "";
        } else {
            return mOpenTime;
        }
    }

    public String getOtherUrl() {
        if (mOtherUrl == null) {
            return "";
        } else {
            return mOtherUrl;
        }
    }

    public String getOtherVehicles() {
        if (mOtherVehicles == null) {
            return "";
        } else {
            return mOtherVehicles;
        }
    }

    public String getPhone() {
        if (mPhone == null) {
            return "";
        } else {
            return mPhone;
        }
    }

    public String getPlurkUrl() {
        if (mPlurkUrl == null) {
            return "";
        } else {
            return mPlurkUrl;
        }
    }

    public String getRemarks() {
        if (mRemarks == null) {
            return "";
        } else {
            return mRemarks;
        }
    }

    public String getStoreName() {
        if (mStoreName == null) {
            return "";
        } else {
            return mStoreName;
        }
    }

    public String getWebUrl() {
        if (mWebUrl == null) {
            return "";
        } else {
            return mWebUrl;
        }
    }

    /**
     * An address made only of spaces is not the empty string, so it still counts as present.
     */
    public boolean hasAddressData() {
        return !this.getAddress().equals("");
    }

    /**
     * True when any of open time, close date, traffic info, WebUrl or FbUrl is non-empty. Remarks,
     * phone, address, and the blog, Plurk and other URLs do not count. Evaluation stops at the
     * first non-empty one.
     */
    public boolean hasOtherData() {
        return !this.getOpenTime().equals("") ||
                !this.getCloseDate().equals("") ||
                this.hasTrafficInfo() ||
                !this.getWebUrl().equals("") ||
                !this.getFbUrl().equals("");
    }

    public boolean hasPhoneData() {
        return !this.getPhone().equals("");
    }

    public boolean hasStoreName() {
        return !this.getStoreName().equals("");
    }

    /**
     * True when any of the four transport fields (car, bus, Mrt, other vehicles) has text; for
     * example, a store with only a bus entry makes both this and hasOtherData true.
     */
    public boolean hasTrafficInfo() {
        return !this.getCar().equals("") ||
                !this.getBus().equals("") ||
                !this.getMrt().equals("") ||
                !this.getOtherVehicles().equals("");
    }

    /**
     * Each setter writes the field as passed; a null stored here reads back as the empty string
     * through the getter.
     */
    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public void setmBlogUrl(String mBlogUrl) {
        this.mBlogUrl = mBlogUrl;
    }

    public void setmBus(String mBus) {
        this.mBus = mBus;
    }

    public void setmCar(String mCar) {
        this.mCar = mCar;
    }

    public void setmCloseDate(String mCloseDate) {
        this.mCloseDate = mCloseDate;
    }

    public void setmCreditcardAvailable(boolean mCreditcardAvailable) {
        this.mCreditcardAvailable = mCreditcardAvailable;
    }

    public void setmFbUrl(String mFbUrl) {
        this.mFbUrl = mFbUrl;
    }

    public void setmGuid(String mGuid) {
        this.mGuid = mGuid;
    }

    public void setmLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setmLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setmMrt(String mMrt) {
        this.mMrt = mMrt;
    }

    public void setmOpenTime(String mOpenTime) {
        this.mOpenTime = mOpenTime;
    }

    public void setmOtherUrl(String mOtherUrl) {
        this.mOtherUrl = mOtherUrl;
    }

    public void setmOtherVehicles(String mOtherVehicles) {
        this.mOtherVehicles = mOtherVehicles;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public void setmPlurkUrl(String mPlurkUrl) {
        this.mPlurkUrl = mPlurkUrl;
    }

    public void setmRemarks(String mRemarks) {
        this.mRemarks = mRemarks;
    }

    public void setmStoreName(String mStoreName) {
        this.mStoreName = mStoreName;
    }

    public void setmWebUrl(String mWebUrl) {
        this.mWebUrl = mWebUrl;
    }

}
