package com.cysario.fly.membercenter.setting.creditcard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The bank of a card number's first six digits, as GetCreditCardBankInfo answers it.
 */
public class BankInfoDTO implements Serializable {
    @SerializedName("BankName")
    private String bankName;

    public String getBankName() {
        return bankName == null ? "" : bankName;
    }
}
