/*
 * Gson-mapped holder for one friend entry: the JSON keys ImgUrl, Name and AccountNumber fill the
 * fields Url, Name and Value, which plain getters and setters expose without checks or conversion.
 */
package com.cysario.fly.mgm.trace.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FriendDTO implements Serializable {

    @SerializedName(value = "ImgUrl")
    private String Url;

    @SerializedName(value = "Name")
    private String Name;

    @SerializedName(value = "AccountNumber")
    private String Value;

    public String getName() {
        return Name;
    }

    public String getUrl() {
        return Url;
    }

    public String getValue() {
        return Value;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public void setValue(String value) {
        Value = value;
    }
}
