/*
 * Holds card details returned by a card query, which Gson maps from JSON fields of the same names,
 * plus helpers that format the masked number and the expiry for display. Most string getters turn
 * null into an empty string; getExpiredDate returns its value as stored.
 */
package com.cysario.fly.e7lifepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 查詢信用卡資訊
 *
 * CardKey 卡片唯一識碼
 * CardToken
 * ExpiredDate
 * CardNumberShelter
 * CardName
 * CardType
 * */
public class CreditCardResponseDTO implements Serializable {

    @SerializedName("CardKey")
    private String CardKey;

    @SerializedName("CardToken")
    private String CardToken;

    @SerializedName("ExpiredDate")
    private String ExpiredDate;

    @SerializedName("CardNumberShelter")
    private String CardNumberShelter;

    @SerializedName("CardName")
    private String CardName;

    @SerializedName("CardType")
    private int CardType;

    public String getCardKey() {
        return CardKey == null ? "" : CardKey;
    }

    public String getCardName() {
        return CardName == null ? "": CardName;
    }

    public String getCardNumberShelter() {
        return CardNumberShelter == null ? "" : CardNumberShelter;
    }


    /**
     * Keeps the first four and last four characters and masks the middle, so it expects at least
     * four characters; e.g. "4500123412340006" becomes "4500 - XXXX - XXXX - 0006".
     */
    public String getCardNumberShelterForShow() {
        return CardNumberShelter == null ? "" : CardNumberShelter.substring(0, 4) + " - XXXX - XXXX - " + CardNumberShelter.substring(CardNumberShelter.length() - 4, CardNumberShelter.length());
    }

    public String getCardToken() {
        return CardToken == null ? "" : CardToken;
    }

    public int getCardType() {
        return CardType;
    }

    public String getExpiredDate() {
        return ExpiredDate;
    }

    /**
     * Expects MMYY, so "0416" gives "04/16"; null, or any length other than four, gives an empty
     * string.
     */
    public String getExpiredDateForShow() {
        if(ExpiredDate==null || ExpiredDate.length()!=4){
            return "";
        }

        return ExpiredDate.substring(0, 2) + "/" + ExpiredDate.substring(2, 4);
    }

    public void setCardKey(String cardKey) {
        CardKey = cardKey;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public void setCardNumberShelter(String cardNumberShelter) {
        CardNumberShelter = cardNumberShelter;
    }

    public void setCardToken(String cardToken) {
        CardToken = cardToken;
    }

    public void setCardType(int cardType) {
        CardType = cardType;
    }

    public void setExpiredDate(String expiredDate) {
        ExpiredDate = expiredDate;
    }

    /**
     * Sets every field to fixed sample values; with these, the display getters return "04/16" and
     * "4500 - XXXX - XXXX - 0006".
     */
    public void toTest(){
        setCardNumberShelter("4500-xxxx-xxxx-0006");
        setCardKey("CARD_KEY_PLACEHOLDER");
        setCardToken("CARD_TOKEN_PLACEHOLDER");
        setCardName("XX Bank");
        setCardType(1);
        setExpiredDate("0416");
    }
}
