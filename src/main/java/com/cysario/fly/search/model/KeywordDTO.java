/*
 * Holds one keyword entry that Gson fills from the KeyId and KeyWord JSON fields. isEmpty counts
 * id 0 with a null or empty keyword as no entry.
 */
package com.cysario.fly.search.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KeywordDTO implements Serializable {

    @SerializedName("KeyId")
    private int id;

    @SerializedName("KeyWord")
    private String keyword;

    public int getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isEmpty() {
        return (id == 0) && ((keyword == null) || keyword.isEmpty());
    }

    /**
     * Returns this, so calls can be chained.
     */
    public KeywordDTO setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
