/*
 * A serializable data holder for one event news item. Gson maps it from the JSON keys Id,
 * AutoCoseSeconds, QuietSeconds, ImageUrl and LinkUrl. Each field has a getter and a setter, and
 * toTest fills every field with fixed sample values.
 */
package com.cysario.fly.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventNewsDTO implements Serializable {

    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * as well as through the accessors.
     */
    @SerializedName("Id")
    int id;

    /**
     * The field and its accessors keep the exact spelling of the JSON key they are mapped from.
     */
    @SerializedName("AutoCoseSeconds")
    int autoCoseSeconds;

    @SerializedName("QuietSeconds")
    int quietSeconds;

    @SerializedName("ImageUrl")
    String imageUrl;

    @SerializedName("LinkUrl")
    String linkUrl;

    public int getAutoCoseSeconds() {
        return autoCoseSeconds;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getQuietSeconds() {
        return quietSeconds;
    }

    public void setAutoCoseSeconds(int autoCoseSeconds) {
        this.autoCoseSeconds = autoCoseSeconds;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setQuietSeconds(int quietSeconds) {
        this.quietSeconds = quietSeconds;
    }

    /**
     * Sets every field to a fixed sample value through the setters, replacing whatever was parsed
     * or set before.
     */
    public void toTest() {
        setId(12345);
        setAutoCoseSeconds(6);
        setQuietSeconds(120);
        setImageUrl("https://shop.example/media/A0-10-742/5c213a54EDM8375EDM4494EDM9a44EDM91d3f21f24eb.jpg?ts=85E2019B");
        setLinkUrl("https://shop.example/deal/5c213a54-8375-4494-9a44-91d3f21f24eb");
    }
}
