package com.cysario.fly.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One paragraph of RandomParagraphDTO: a picture and the link (deep link or web address) it opens.
 */
public class ParagraphDTO implements Serializable {
    @SerializedName("PicUrl")
    private String picUrl;
    @SerializedName("NavigatorUrl")
    private String navigatorUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getNavigatorUrl() {
        return navigatorUrl;
    }

    public void setNavigatorUrl(String navigatorUrl) {
        this.navigatorUrl = navigatorUrl;
    }
}
