/*
 * Gson-mapped bank branch record. It holds address, bank and branch names and numbers, and
 * telephone as strings, plus an integer id.
 */
package com.cysario.fly.order.refund.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankDTO implements Serializable {
    /**
     * The blank line below does not detach this annotation; it still binds the Address key to the
     * field that follows.
     */
    @SerializedName("Address")

    private String Address;
    @SerializedName("BankName")
    private String BankName;
    @SerializedName("BankNo")
    private String BankNo;
    @SerializedName("BranchName")
    private String BranchName;
    @SerializedName("BranchNo")
    private String BranchNo;
    /**
     * Id is an int here, while RefundAtmDTO keeps its Id as a String, so copying between the two
     * needs a conversion.
     */
    @SerializedName("Id")
    private int Id;
    @SerializedName("Telephone")
    private String Telephone;

    public String getAddress() {
        return Address;
    }

    /**
     * The setters store values exactly as given, with no trimming, validation or null check.
     */
    public void setAddress(String Address) {
        this.Address = Address;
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

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String Telephone) {
        this.Telephone = Telephone;
    }

}
