/*
 * Holds one card key, which Gson maps from the JSON field CardKey; the getter turns a null key
 * into an empty string.
 */
package com.cysario.fly.e7lifepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CancelCreditCardDTO implements Serializable {
    @SerializedName("CardKey")
    private String CardKey;

    public String getCardKey(){
        return CardKey == null ? "" : CardKey;
    }

    public void setCardKey(String cardKey) {
        CardKey = cardKey;
    }
}
