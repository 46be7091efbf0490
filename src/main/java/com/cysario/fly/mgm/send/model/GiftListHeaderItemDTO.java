/*
 * Holds one gift list header entry: its content text, an image URL and a text color. All three are
 * kept as strings and filled from the JSON keys Content, ImageUrl and TextColor. The getters and
 * setters pass values through with no checks or conversion.
 */
package com.cysario.fly.mgm.send.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftListHeaderItemDTO implements Serializable {

    @SerializedName("Content")
    private String Content;

    @SerializedName("ImageUrl")
    private String ImageUrl;

    @SerializedName("TextColor")
    private String TextColor;

    public String getContent() {
        return Content;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getTextColor() {
        return TextColor;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setTextColor(String textColor) {
        TextColor = textColor;
    }
}
