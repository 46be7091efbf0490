package com.cysario.fly.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * The version of one data item that the server sends along with an answer: the envelope's
 * "Version" object ({"Item": name, "Version": value}) or one entry of the version check's
 * "DataVersion" list ({"ItemName": name, "ItemValue": value}).
 */
public class ResponseInfo {
    @SerializedName(value = "Item", alternate = {"ItemName"})
    private String item;

    @SerializedName(value = "Version", alternate = {"ItemValue", "Value"})
    private String version;

    public ResponseInfo(String item, String version) {
        this.item = item;
        this.version = version;
    }

    public String getItemName() {
        return item;
    }

    public String getItemValue() {
        return version;
    }

    public String getValue() {
        return version;
    }

    public String getVersion() {
        return version;
    }
}
