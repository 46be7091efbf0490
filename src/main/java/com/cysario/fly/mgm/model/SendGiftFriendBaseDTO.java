package com.cysario.fly.mgm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One receiver of a gift as the server takes it: name, address (e-mail or phone number), how it is
 * sent, and how many gifts go to it.
 */
public class SendGiftFriendBaseDTO implements Serializable {
    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private String value;
    @SerializedName("Type")
    private FriendTypeEnum type;
    @SerializedName("Count")
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FriendTypeEnum getType() {
        return type;
    }

    public void setType(FriendTypeEnum type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
