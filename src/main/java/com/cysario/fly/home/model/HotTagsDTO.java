package com.cysario.fly.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One hot search tag of the home screen: the keyword searched when it is tapped and its picture.
 */
public class HotTagsDTO implements Serializable {
    @SerializedName("Keyword")
    private String keyword;
    @SerializedName("PicUrl")
    private String picUrl;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
