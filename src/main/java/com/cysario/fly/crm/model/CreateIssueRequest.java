package com.cysario.fly.crm.model;

import com.cysario.fly.app.network.BaseCdmvRequestDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A new message of a general customer-service issue. Without serviceNo it opens a new issue; with
 * it the message is added to that issue's thread. image is a Base64 picture or "".
 */
public class CreateIssueRequest extends BaseCdmvRequestDTO implements Serializable {
    @SerializedName("categoryId")
    private int categoryId;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("image")
    private String image;
    @SerializedName("content")
    private String content;
    @SerializedName("serviceNo")
    private String serviceNo;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }
}
