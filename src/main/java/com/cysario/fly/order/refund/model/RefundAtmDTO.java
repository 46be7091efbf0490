/*
 * Gson-mapped account details that ConfirmRefundRequest sends under its CtAtm key. It holds
 * account name and number, bank and branch names and numbers, id and phone, all as strings.
 */
package com.cysario.fly.order.refund.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A fresh instance, such as the one the request builder creates by default, has every field null.
 */
public class RefundAtmDTO implements Serializable {

    @SerializedName("AccountName")
    private String AccountName;
    @SerializedName("AccountNumber")
    private String AccountNumber;
    /**
     * BankName, BankNo, BranchName and BranchNo use the same JSON keys as BankDTO, but the classes
     * are unrelated types, so values must be copied field by field.
     */
    @SerializedName("BankName")
    private String BankName;
    @SerializedName("BankNo")
    private String BankNo;
    @SerializedName("BranchName")
    private String BranchName;
    @SerializedName("BranchNo")
    private String BranchNo;
    /**
     * A String here, unlike the int Id in BankDTO; copying a BankDTO id in needs a conversion such
     * as String.valueOf.
     */
    @SerializedName("Id")
    private String Id;
    @SerializedName("Phone")
    private String Phone;

    /**
     * The accessors below store and return values unchanged; none of them checks for null or empty
     * input.
     */
    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String AccountName) {
        this.AccountName = AccountName;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public void setAccountNumber(String AccountNumber) {
        this.AccountNumber = AccountNumber;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    public String getBankNo() {
        return BankNo;
    }

    public void setBankNo(String BankNo) {
        this.BankNo = BankNo;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String BranchName) {
        this.BranchName = BranchName;
    }

    public String getBranchNo() {
        return BranchNo;
    }

    public void setBranchNo(String BranchNo) {
        this.BranchNo = BranchNo;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

}
