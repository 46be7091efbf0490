/*
 * Gson data holder for one message in a communication thread: text, creation time, full and
 * thumbnail image URLs with thumbnail size, an integer method code and the service number it
 * belongs to. Gson fills the fields through the @SerializedName keys, and plain getters and
 * setters expose them without checks.
 */
package com.cysario.fly.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommunicateItemDTO implements Serializable {

    @SerializedName("Content")
    private String content;
    @SerializedName("CreateTime")
    private String createTime;
    @SerializedName("ImageUrl")
    private String imageUrl;
    /**
     * Primitive int, so a missing "Method" key leaves it 0 rather than null.
     */
    @SerializedName("Method")
    private int method;
    @SerializedName("ServiceNo")
    private String serviceNo;
    /**
     * The JSON key and the Java names keep the "Hieght" spelling; changing the annotation string
     * would stop Gson from filling this field.
     */
    @SerializedName("SmallImageHieght")
    private int smallImageHieght;
    @SerializedName("SmallImageUrl")
    private String smallImageUrl;
    /**
     * Like the height, a missing width key leaves 0, so a thumbnail size of 0 by 0 can mean the
     * server sent none.
     */
    @SerializedName("SmallImageWidth")
    private int smallImageWidth;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getMethod() {
        return method;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public int getSmallImageHieght() {
        return smallImageHieght;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public int getSmallImageWidth() {
        return smallImageWidth;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public void setSmallImageHieght(int smallImageHieght) {
        this.smallImageHieght = smallImageHieght;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public void setSmallImageWidth(int smallImageWidth) {
        this.smallImageWidth = smallImageWidth;
    }
}
