/*
 * Holds the details of a bank transfer payment: bank name and code, account, deadline and amount.
 * Gson fills them from JSON keys that match the field names, and plain getters and setters expose
 * them. Until something sets them, the string fields hold "" and the amount holds 0.0.
 */
package com.cysario.fly.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AtmDataDTO implements Serializable {

    @SerializedName("BankName")
    String BankName = "";

    public double getAmount() {
        return Amount;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    public String getBankCode() {
        return BankCode;
    }

    public String getBankName() {
        return BankName;
    }

    public String getDeadlineDate() {
        return DeadlineDate;
    }

    public void setAmount(double amount) {
        this.Amount = amount;
    }

    public void setBankAccount(String bankAccount) {
        this.BankAccount = bankAccount;
    }

    public void setBankCode(String bankCode) {
        this.BankCode = bankCode;
    }

    public void setBankName(String bankName) {
        this.BankName = bankName;
    }

    public void setDeadlineDate(String deadlineDate) {
        this.DeadlineDate = deadlineDate;
    }

    /**
     * Overwrites all five fields with fixed sample values and returns this, so it can be chained
     * straight after construction.
     */
    public AtmDataDTO setTestData() {
        BankName = "中國信託商業銀行";
        BankCode = "822";
        BankAccount = "493-4331-1304-096";
        DeadlineDate = "20130423 235900 +0800";
        Amount = 200;
        return this;
    }

    @SerializedName("BankCode")
    String BankCode = "";

    @SerializedName("BankAccount")
    String BankAccount = "";

    @SerializedName("DeadlineDate")
    String DeadlineDate = "";

    @SerializedName("Amount")
    double Amount = 0.0;
}
