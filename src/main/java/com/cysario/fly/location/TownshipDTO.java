/*
 * Holds one township as Gson parses it from the location JSON, with id, island flag, name and zip
 * code under the capitalized keys in the annotations. The getters default a missing island flag to
 * false and a missing name or zip code to an empty string, while a missing id stays null. It is
 * serializable like CityDTO, which nests a list of these.
 */
package com.cysario.fly.location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TownshipDTO implements Serializable {


    private static final long serialVersionUID = -161050153509739397L;

    @SerializedName("Id")
    private Integer mId;
    @SerializedName("Island")
    private Boolean mIsLand;
    @SerializedName("Name")
    private String mName;
    @SerializedName("ZipCode")
    private String mZipCode;

    public Integer getId() {
        if (this.mId == null) {
            return null;
        }
        return this.mId;
    }

    public Boolean getIsLand() {
        if (this.mIsLand == null) {
            return false;
        }
        return this.mIsLand;
    }

    public String getName() {
        if (this.mName == null) {
            return "";
        }
        return this.mName;
    }

    public String getZipCode() {
        if (this.mZipCode == null) {
            return "";
        }
        return this.mZipCode;
    }

    public void setmId(Integer value) {
        this.mId = value;
    }

    public void setmIsLand(Boolean value) {
        this.mIsLand = value;
    }

    public void setmName(String value) {
        this.mName = value;
    }

    public void setmZipCode(String value) {
        this.mZipCode = value;
    }
}
