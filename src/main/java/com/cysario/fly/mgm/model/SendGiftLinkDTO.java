/*
 * Holds the access link for a sent gift, read from the JSON key "AccessLink".
 */
package com.cysario.fly.mgm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SendGiftLinkDTO implements Serializable {

    @SerializedName("AccessLink")
    private String AccessLink;
    public String getAccessLink() {
        return AccessLink;
    }

    public void setAccessLink(String value) {
        this.AccessLink = value;
    }
    
}
