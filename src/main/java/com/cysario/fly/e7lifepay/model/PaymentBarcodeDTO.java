/*
 * Gson-mapped pair of a card token and a barcode. Both getters return an empty string instead of
 * null, so callers need no null checks.
 */
package com.cysario.fly.e7lifepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentBarcodeDTO implements Serializable {

    @SerializedName("CardToken")
    private String CardToken;

    @SerializedName("Barcode")
    private String Barcode;

    public void setCardToken(String cardToken) {
        this.CardToken = cardToken;
    }

    public void setBarcode(String barcode) {
        this.Barcode = barcode;
    }

    public String getCardToken() {
        return CardToken == null ? "" : CardToken;

    }

    public String getBarcode() {
        return Barcode == null ? "" : Barcode;

    }
}
