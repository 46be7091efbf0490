package com.cysario.fly.membercenter.model.user;

import com.cysario.fly.location.LocationLookup;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 會員地址DTO
 */
public class UserAddressDTO implements Serializable, Cloneable {
    /**
     * Field order matters: mTownshipId copies mCityId when the object is built, so both ids start
     * at -1.
     */
    private static final long serialVersionUID = -1300659512551942076L;

    @Expose
    @SerializedName("CityId")
    private Integer mCityId = -1;

    /**
     * Takes mCityId's starting value, so it must stay declared after mCityId.
     */
    @Expose
    @SerializedName("TownshipId")
    private Integer mTownshipId = mCityId;

    @Expose
    @SerializedName("CompleteAddress")
    private String mCompleteAddress = "";

    @Expose
    @SerializedName("AddressDesc")
    private String mAddressDesc = "";

    /**
     * Create a object clone of this object. To implement the clone method in your class you should:<br>
     * <br>
     * Define your class as Implementing Cloneable interface.<br>
     * Define a public method clone.<br>
     * In your clone method first call super.clone.<br>
     * Call clone on all of your members which requires deep cloning (such as objects). In case the object should share the same instance of the
     * contained object do not call clone but assign by reference the requested field.
     *
     * @return a object clone of this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, because every field is an immutable Integer or String.
        return super.clone();
    }

    public String getAddressDesc() {
        if (mAddressDesc == null) {
            mAddressDesc = "";
        }
        return mAddressDesc;
    }

    /**
     * Unboxes the id. A null id, such as one stored by setCityId(null), throws
     * NullPointerException here.
     */
    public int getCityId() {
        return mCityId;
    }

    public String getCityIdString() {
        return mCityId.toString();
    }

    public String getCityName() {
        return LocationLookup.getCityNameById(mCityId);
    }

    public String getCompleteAddress() {
        if (mCompleteAddress == null) {
            mCompleteAddress = "";
        }
        return mCompleteAddress;
    }

    public int getTownshipId() {
        return mTownshipId;
    }

    public String getTownshipIdString() {
        return mTownshipId.toString();
    }

    public String getTownshipName() {
        return LocationLookup.getTownshipNameById(mTownshipId);
    }

    /**
     * Only the argument's text is trimmed. This object's text is compared as stored, so " A" here
     * never matches "A" there. A null item throws NullPointerException.
     */
    public Boolean isSame(UserAddressDTO item) {
        Boolean result = mCityId.equals(item.getCityId()) &&
                mTownshipId.equals(item.getTownshipId()) &&
                mAddressDesc.equals(item.getAddressDesc().trim()) &&
                mCompleteAddress.equals(item.getCompleteAddress().trim());
        return result;
    }

    public void setAddressDesc(String addressDesc) {
        mAddressDesc = addressDesc;
    }

    /**
     * Accepts a numeric String or an Integer. Non-numeric text throws NumberFormatException, any
     * other type throws ClassCastException, and null is stored as null.
     */
    public void setCityId(Object cityId) {
        if (cityId instanceof String) {
            mCityId = Integer.valueOf(cityId.toString());
        } else {
            mCityId = (Integer) cityId;
        }
    }

    public void setCompleteAddress(String completeAddress) {
        mCompleteAddress = completeAddress;
    }

    public void setTownshipId(Object townshipId) {
        if (townshipId instanceof String) {
            mTownshipId = Integer.valueOf(townshipId.toString());
        } else {
            mTownshipId = (Integer) townshipId;
        }
    }

    /**
     * Fills this address with sample values.
     */
    public UserAddressDTO testData() {
        // Sample values: the complete address equals the city, township and street text joined, as
        // update() builds it.
        mCityId = 199;
        mTownshipId = 200;
        mAddressDesc = "測試路100號";
        mCompleteAddress = "台北市中正區測試路100號";
        return this;
    }

    /**
     * All or nothing: if either id has no name or addressDesc is null, the object is left
     * unchanged. Parts are joined with no separator, e.g. "台北市" + "中正區" + "測試路100號" gives
     * "台北市中正區測試路100號".
     */
    public void update(int cityId, int townshipId, String addressDesc) {
        String cityName = LocationLookup.getCityNameById(cityId);
        String townshipName = LocationLookup.getTownshipNameById(townshipId);

        if (cityName == null || townshipName == null || addressDesc == null) {
            return;
        }

        mCityId = cityId;
        mTownshipId = townshipId;
        mAddressDesc = addressDesc;
        mCompleteAddress = cityName + townshipName + addressDesc;
    }

    /**
     * The complete address is built from the names as passed, not from names looked up again by
     * id.
     */
    public void update(String cityName, String townshipName, String addressDesc) {
        Integer cityId = LocationLookup.getCityIdByName(cityName);
        Integer townshipId = LocationLookup.getTownshipIdByName(townshipName);

        if (cityId == null || townshipId == null || addressDesc == null) {
            return;
        }

        mCityId = cityId;
        mTownshipId = townshipId;
        mAddressDesc = addressDesc;
        mCompleteAddress = cityName + townshipName + addressDesc;
    }

}
