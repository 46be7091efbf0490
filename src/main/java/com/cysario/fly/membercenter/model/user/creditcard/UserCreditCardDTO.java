/*
 * Holds one saved credit card as Gson maps it from JSON keys such as CardGuid, CardTail and
 * ValidMonth. Beyond plain getters and setters it derives two values: a masked card number built
 * from the tail, and a validity flag that depends only on the card GUID.
 */
package com.cysario.fly.membercenter.model.user.creditcard;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserCreditCardDTO implements Serializable {

    @SerializedName("CardGuid")
    private String cardGuid;

    @SerializedName("CardName")
    private String cardName;

    @SerializedName("CardTail")
    private String cardTail;

    @SerializedName("CardType")
    private int cardType;

    @SerializedName("IsLastUsed")
    private boolean isLastUsed;

    @SerializedName("ValidMonth")
    private String validMonth;

    @SerializedName("ValidYear")
    private String validYear;

    public String getCardGuid() {
        return cardGuid;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardTail() {
        return cardTail;
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Builds the mask by prefixing the stored tail, so tail "1234" gives "XXXX-XXXX-XXXX-1234". A
     * null, empty or "{no data}" tail yields an empty string, not a mask with no digits.
     */
    public String getMaskedNumber() {
        if (cardTail != null
                && !cardTail.isEmpty()
                && !"{no data}".equals(cardTail)) {
            return "XXXX-XXXX-XXXX-" + cardTail;
        } else {
            return "";
        }
    }

    public String getValidMonth() {
        return validMonth;
    }

    public String getValidYear() {
        return validYear;
    }

    /**
     * Validity depends only on cardGuid being non-null and non-empty. A card with an empty name,
     * tail or expiry still counts as valid.
     */
    public boolean isDataValid() {
        return !(FlyTextUtils.isNullOrEmpty(cardGuid));
    }

    public boolean isLastUsed() {
        return isLastUsed;
    }

    public void setCardGuid(String cardGuid) {
        this.cardGuid = cardGuid;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardTail(String cardTail) {
        this.cardTail = cardTail;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setLastUsed(boolean lastUsed) {
        isLastUsed = lastUsed;
    }

    public void setValidMonth(String validMonth) {
        this.validMonth = validMonth;
    }

    public void setValidYear(String validYear) {
        this.validYear = validYear;
    }
}
