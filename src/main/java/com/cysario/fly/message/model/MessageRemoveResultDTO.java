package com.cysario.fly.message.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data of the answer to RemoveMessage: how many of the given messages were removed.
 */
public class MessageRemoveResultDTO implements Serializable {
    @SerializedName("RemovedCount")
    private int removedCount;

    public int getRemovedCount() {
        return removedCount;
    }
}
