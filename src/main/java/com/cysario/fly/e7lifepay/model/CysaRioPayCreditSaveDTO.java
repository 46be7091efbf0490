/*
 * Extends the card query response with separate month and year strings and a status, and can copy
 * a response into itself.
 */
package com.cysario.fly.e7lifepay.model;

import java.io.Serializable;

public class CysaRioPayCreditSaveDTO extends CreditCardResponseDTO implements Serializable{
    private String mYear = "";
    private String mMonth = "";
    private CreditCardStatusEnum mStatus;

    public String getMonth() {
        return mMonth == null ? "" : mMonth;
    }

    /**
     * A null status reads as Active.
     */
    public CreditCardStatusEnum getStatus() {
        return mStatus == null ? CreditCardStatusEnum.Active : mStatus;
    }

    public String getYear() {
        return mYear == null ? "" : mYear;
    }

    public void setMonth(String month) {
        this.mMonth = month == null ? "" : month;
    }

    public void setStatus(CreditCardStatusEnum status) {
        this.mStatus = status;
    }

    public void setYear(String year) {
        this.mYear = year == null ? "" : year;
    }

    /**
     * Copies every response field. When the expiry has exactly four characters, read as MMYY, it
     * is also split, so "0416" gives month "04" and year "16"; otherwise month and year keep their
     * previous values.
     */
    public void toCysaRioPayCreditSaveDTO(CreditCardResponseDTO dto){
        String exp = "";
        this.setCardKey(dto.getCardKey());
        this.setCardToken(dto.getCardToken());
        this.setExpiredDate(exp = dto.getExpiredDate());
        if(exp != null && exp.length() == 4) {
            this.setYear(exp.substring(2, 4));
            this.setMonth(exp.substring(0, 2));
        }

        this.setCardNumberShelter(dto.getCardNumberShelter());
        this.setCardName(dto.getCardName());
        this.setCardType(dto.getCardType());
    }
}
