package com.cysario.fly.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * LINE 點數 of an order: whether the notice shows, and its link.
 */
public class LinePointInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("IsShow")
    private boolean mIsShow;

    @SerializedName("Link")
    private String mLink;

    public boolean isShow() {
        return mIsShow;
    }

    public String getLink() {
        return mLink;
    }
}
