/*
 * Holds the Url and UrlType fields Gson maps from JSON; both getters return an empty string
 * instead of null.
 */
package com.cysario.fly.utility;

import com.google.gson.annotations.SerializedName;

public class PromoUrlInfo {
    @SerializedName("Url")
    private String url;

    @SerializedName("UrlType")
    private String urlType;

    public String getUrl() {
        return url == null ? "" : url;
    }


    public String getUrlType() {
        return urlType == null ? "" : urlType;
    }

}
