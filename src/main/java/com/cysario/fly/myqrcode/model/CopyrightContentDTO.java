/*
 * Gson-mapped holder for one text field read from the JSON key MatterContent. It is Serializable,
 * so it can go into a Bundle.
 */
package com.cysario.fly.myqrcode.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CopyrightContentDTO implements Serializable {

    @SerializedName("MatterContent")
    private String MatterContent;

    public String getMatterContent() {
        return MatterContent;
    }

    public void setMatterContent(String matterContent) {
        this.MatterContent = matterContent;
    }
}
