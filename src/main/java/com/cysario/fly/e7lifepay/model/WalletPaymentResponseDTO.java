/*
 * Gson-mapped record of one wallet payment: trade status, order, merchant, amount, remarks, dates,
 * card, bank and store data. Every String getter returns "" for null, and int fields read 0 when
 * absent. getTradeStatusEnum converts the raw code through TradeStatusEnum.getStatus.
 * getCardNumberShelterForShow reformats the masked card number for display. getStartTime parses
 * MerchantTradeDate into a Date, returning null when it cannot.
 */
package com.cysario.fly.e7lifepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class WalletPaymentResponseDTO implements Serializable {

    /**
     * An absent TradeStatus reads as 0, which getTradeStatusEnum maps to Ready rather than
     * Failure.
     */
    @SerializedName("TradeStatus")
    private int TradeStatus;

    @SerializedName("TradeStatusName")
    private String TradeStatusName;

    @SerializedName("OrderNo")
    private String orderNo;

    @SerializedName("MerchantID")
    private String merchantID;

    @SerializedName("TradeAmount")
    private int TradeAmount;

    @SerializedName("Remark1")
    private String remark1;

    @SerializedName("Remark2")
    private String remark2;

    @SerializedName("Remark3")
    private String remark3;

    @SerializedName("RtnTradeDate")
    private String rtnTradeDate;

    @SerializedName("AuthIdResp")
    private String authIdResp;

    @SerializedName("ServiceTradeNo")
    private String serviceTradeNo;

    @SerializedName("ServiceTradeDate")
    private String serviceTradeDate;

    @SerializedName("Platform")
    private int platform;

    @SerializedName("MerchantTradeDate")
    private String MerchantTradeDate;

    @SerializedName("CardName")
    private String CardName;

    /**
     * Masked card number. getCardNumberShelterForShow rewrites its eight-asterisk runs for
     * display.
     */
    @SerializedName("CardNumberShelter")
    private String CardNumberShelter;

    @SerializedName("BankName")
    private String BankName;

    @SerializedName("BankServicePhone")
    private String BankServicePhone;

    @SerializedName("StoreName")
    private String StoreName;

    @SerializedName("StoreAddress")
    private String storeAddress;

    @SerializedName("StoreTel")
    private String storeTel;

    @SerializedName("TradeDetail")
    private String tradeDetail;

    /**
     * Raw code as received. Use getTradeStatusEnum to get the constant.
     */
    public int getTradeStatus() {
        return TradeStatus;
    }

    /**
     * For example, 3 gives Return and any code outside 0 to 3 gives Failure.
     */
    public TradeStatusEnum getTradeStatusEnum() {
        return TradeStatusEnum.getStatus(TradeStatus);
    }

    public String getTradeStatusName() {
        return TradeStatusName == null ? "" : TradeStatusName;
    }

    public String getOrderNo() {
        return orderNo == null ? "" : orderNo;
    }

    public String getMerchantID() {
        return merchantID == null ? "" : merchantID;
    }

    public int getTradeAmount() {
        return TradeAmount;
    }

    public String getRemark1() {
        return remark1 == null ? "" : remark1;
    }

    public String getRemark2() {
        return remark2 == null ? "" : remark2;
    }

    public String getRemark3() {
        return remark3 == null ? "" : remark3;
    }

    public String getRtnTradeDate() {
        return rtnTradeDate == null ? "" : rtnTradeDate;
    }

    public String getAuthIdResp() {
        return authIdResp == null ? "" : authIdResp;
    }

    public String getServiceTradeNo() {
        return serviceTradeNo == null ? "" : serviceTradeNo;
    }

    public String getServiceTradeDate() {
        return serviceTradeDate == null ? "" : serviceTradeDate;
    }

    public int getPlatform() {
        return platform;
    }

    public String getMerchantTradeDate() {
        return MerchantTradeDate == null ? "" : MerchantTradeDate;
    }

    public String getCardName() {
        return CardName == null ? "" : CardName;
    }

    public String getCardNumberShelter() {
        return CardNumberShelter == null ? "" : CardNumberShelter;
    }

    /**
     * String.replace rewrites every run of eight asterisks, so "1234********5678" becomes "1234 -
     * XXXX - XXXX - 5678". A null value gives "".
     */
    public String getCardNumberShelterForShow() {
        return (CardNumberShelter == null ? "" : CardNumberShelter).replace("********", " - XXXX - XXXX - ");
    }

    public String getBankName() {
        return BankName == null ? "" : BankName;
    }

    public String getBankServicePhone() {
        return BankServicePhone == null ? "" : BankServicePhone;
    }

    public String getStoreName() {
        return StoreName == null ? "" : StoreName;
    }

    public String getStoreAddress() {
        return storeAddress == null ? "" : storeAddress;
    }

    public String getStoreTel() {
        return storeTel == null ? "" : storeTel;
    }

    public String getTradeDetail() {
        return tradeDetail == null ? "" : tradeDetail;
    }

    public void setTradeStatus(int tradeStatus) {
        TradeStatus = tradeStatus;
    }

    public void setTradeStatusName(String tradeStatusName) {
        TradeStatusName = tradeStatusName;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setTradeAmount(int tradeAmount) {
        TradeAmount = tradeAmount;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public void setRemark3(String remark3) {
        this.remark3 = remark3;
    }

    public void setRtnTradeDate(String rtnTradeDate) {
        this.rtnTradeDate = rtnTradeDate;
    }

    public void setAuthIdResp(String authIdResp) {
        this.authIdResp = authIdResp;
    }

    public void setServiceTradeNo(String serviceTradeNo) {
        this.serviceTradeNo = serviceTradeNo;
    }

    public void setServiceTradeDate(String serviceTradeDate) {
        this.serviceTradeDate = serviceTradeDate;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setMerchantTradeDate(String merchantTradeDate) {
        MerchantTradeDate = merchantTradeDate;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public void setCardNumberShelter(String cardNumberShelter) {
        CardNumberShelter = cardNumberShelter;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public void setBankServicePhone(String bankServicePhone) {
        BankServicePhone = bankServicePhone;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    public void setTradeDetail(String tradeDetail) {
        this.tradeDetail = tradeDetail;
    }

    // MerchantTradeDate: yyyyMMdd, one separator character, then HHmmss
    public Date getStartTime() {
        // Returns null when the text is null, shorter than 15 characters or not numeric where
        // expected. Characters after index 14 are ignored.
        Date StartTime = null;

        // The length check keeps the substring calls below from throwing
        // StringIndexOutOfBoundsException.
        if (MerchantTradeDate == null || MerchantTradeDate.length() < 15) {
            return StartTime;
        }

        try {
            int year = Integer.parseInt(MerchantTradeDate.substring(0, 4));
            int month = Integer.parseInt(MerchantTradeDate.substring(4, 6));
            int day = Integer.parseInt(MerchantTradeDate.substring(6, 8));
            // Index 8 is skipped without being checked, so any separator character is accepted
            // there.
            int hour = Integer.parseInt(MerchantTradeDate.substring(9, 11));
            int minute = Integer.parseInt(MerchantTradeDate.substring(11, 13));
            int second = Integer.parseInt(MerchantTradeDate.substring(13, 15));

            // The deprecated Date constructor counts years from 1900 and months from 0, so 1900 is
            // subtracted from the year and 1 from the month. It uses the default time zone and
            // rolls out-of-range values over, for example month 13 into the next year, instead of
            // failing.
            StartTime = new Date(year - 1900, month - 1, day, hour, minute, second);
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught; in that case StartTime stays null and null is
            // returned.
            e.printStackTrace();
        }

        return StartTime;
    }
}
