/*
 * Holds three gift counters read from JSON by Gson, under the same key names as the fields. Each
 * counter defaults to 0 when its key is missing.
 */
package com.cysario.fly.mgm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftCountDTO implements Serializable {

    @SerializedName("AsCount")
    private int AsCount;
    public int getAsCount() {
        return AsCount;
    }

    public void setAsCount(int value) {
        this.AsCount = value;
    }

    @SerializedName("NewGiftCount")
    private int NewGiftCount;
    public int getNewGiftCount() {
        return NewGiftCount;
    }

    public void setNewGiftCount(int value) {
        this.NewGiftCount = value;
    }

    @SerializedName("ReplyCardCount")
    private int ReplyCardCount;
    public int getReplyCardCount() {
        return ReplyCardCount;
    }

    public void setReplyCardCount(int value) {
        this.ReplyCardCount = value;
    }
    
}
