/*
 * Holds one received gift as parsed from JSON: sender and message details, acceptance and usage
 * state, and nested gift data. It takes part in deal-end sorting through HasDealEndTime, which
 * reads the end date from the nested gift info. It parses the send-time string into a Date lazily
 * and caches the result for later calls.
 */
package com.cysario.fly.mgm.receive.model;

import com.cysario.fly.app.sort.HasDealEndTime;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ReceiveGiftDTO implements Serializable, HasDealEndTime {

    @SerializedName("GiftId")
    private String GiftId;
    @SerializedName("SendMsgId")
    private String SendMsgId;
    @SerializedName("SenderName")
    private String SenderName;
    @SerializedName("SenderIconUrl")
    private String SenderIconUrl;
    @SerializedName("ReplyMsgId")
    private String ReplyMsgId;
    @SerializedName("SendTime")
    private String SendTime;
    @SerializedName("Accept")
    private GiftAcceptTypeEnum Accept;
    @SerializedName("AccessCode")
    private String AccessCode;
    @SerializedName("IsUsed")
    private boolean IsUsed;
    @SerializedName("Quantity")
    private int quantity;
    @SerializedName("GiftData")
    private GiftInfoDTO GiftInfo;
    /**
     * Cache for the parsed SendTime string; stays null until the first successful parse.
     */
    private Date sendTime = null;

    /**
     * Maps a missing acceptance value, for example JSON without an Accept key, to UNDEFINED, so
     * callers get a constant here rather than null.
     */
    public GiftAcceptTypeEnum getAccept() {
        GiftAcceptTypeEnum accept = Accept;
        if (Accept == null) {
            accept = GiftAcceptTypeEnum.UNDEFINED;
        }
        return accept;
    }

    public String getAccessCode() {
        return AccessCode;
    }

    /**
     * Sort key taken from the nested gift info's order end date, so GiftInfo must be set before
     * sorting.
     */
    @Override
    public Date getDealEndTime() {
        return getGiftInfo().getOrderTimeEDate();
    }

    public String getGiftId() {
        return GiftId;
    }

    public GiftInfoDTO getGiftInfo() {
        return GiftInfo;
    }

    /**
     * Same value as getSendTimeDate, including its caching.
     */
    public Date getGiftSendTime() {
        return getSendTimeDate();
    }

    public int getQuantity() {
        return quantity;
    }

    public String getReplyMsgId() {
        return ReplyMsgId;
    }

    public String getSendMsgId() {
        return SendMsgId;
    }

    public String getSendTime() {
        return SendTime;
    }

    /**
     * Parses SendTime only while the cache is empty. If parsing throws, the exception is logged
     * and the current cache is returned, which is null on a first failure. The next call then
     * tries to parse again.
     */
    public Date getSendTimeDate() {
        try {
            if (sendTime == null) {
                sendTime = DateUtility.parseDateTime(SendTime);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return sendTime;
    }

    public String getSenderIconUrl() {
        return SenderIconUrl;
    }

    public String getSenderName() {
        return SenderName;
    }

    public boolean isUsed() {
        return IsUsed;
    }

    public void setAccept(GiftAcceptTypeEnum accept) {
        Accept = accept;
    }

    public void setAccessCode(String AccessCode) {
        this.AccessCode = AccessCode;
    }

    public void setGiftId(String GiftId) {
        this.GiftId = GiftId;
    }

    public void setGiftInfo(GiftInfoDTO giftInfo) {
        GiftInfo = giftInfo;
    }

    public void setIsUsed(boolean IsUsed) {
        this.IsUsed = IsUsed;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setReplyMsgId(String ReplyMsgId) {
        this.ReplyMsgId = ReplyMsgId;
    }

    public void setSendMsgId(String SendMsgId) {
        this.SendMsgId = SendMsgId;
    }

    public void setSendTime(String SendTime) {
        this.SendTime = SendTime;
    }

    public void setSenderIconUrl(String SenderIconUrl) {
        this.SenderIconUrl = SenderIconUrl;
    }

    public void setSenderName(String SenderName) {
        this.SenderName = SenderName;
    }
}
