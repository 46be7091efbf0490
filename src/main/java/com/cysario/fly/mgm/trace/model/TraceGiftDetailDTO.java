/*
 * Gson-mapped detail of one sent gift: gift data, sender name, the send message id, two integer
 * prices with a discount text, and per-receiver records. Accessors only pass fields through.
 * Unlike TraceGiftDTO, receivers here are full ReceiverItemDTO entries carrying coupon and accept
 * data rather than bare FriendDTO entries.
 */
package com.cysario.fly.mgm.trace.model;

import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TraceGiftDetailDTO implements Serializable {

    /**
     * The discount text arrives ready-made from the JSON and is not computed from the two prices.
     */
    @SerializedName(value = "DiscountString")
    private String DiscountString;

    @SerializedName(value = "GiftData")
    private GiftInfoDTO GiftData;

    @SerializedName(value = "GiftId")
    private String GiftId;

    /**
     * Primitive prices read 0 when their key is absent from the JSON, so a zero price cannot be
     * told apart from a missing one.
     */
    @SerializedName(value = "ItemOrigPrice")
    private int ItemOrigPrice;

    @SerializedName(value = "ItemPrice")
    private int ItemPrice;

    /**
     * Null when the key is absent, because Gson leaves unmatched fields at their default.
     */
    @SerializedName(value = "ReceiverList")
    private List<ReceiverItemDTO> ReceiverList;

    @SerializedName(value = "SendMsgId")
    private String SendMsgId;

    @SerializedName(value = "SenderName")
    private String SenderName;

    public String getDiscountString() {
        return DiscountString;
    }

    public GiftInfoDTO getGiftData() {
        return GiftData;
    }

    public String getGiftId() {
        return GiftId;
    }

    public int getItemOrigPrice() {
        return ItemOrigPrice;
    }

    public int getItemPrice() {
        return ItemPrice;
    }

    public List<ReceiverItemDTO> getReceiverList() {
        return ReceiverList;
    }

    public String getSendMsgId() {
        return SendMsgId;
    }

    public String getSenderName() {
        return SenderName;
    }

    public void setDiscountString(String discountString) {
        DiscountString = discountString;
    }

    public void setGiftData(GiftInfoDTO giftData) {
        GiftData = giftData;
    }

    public void setGiftId(String giftId) {
        GiftId = giftId;
    }

    public void setItemOrigPrice(int itemOrigPrice) {
        ItemOrigPrice = itemOrigPrice;
    }

    public void setItemPrice(int itemPrice) {
        ItemPrice = itemPrice;
    }

    public void setReceiverList(List<ReceiverItemDTO> receiverList) {
        ReceiverList = receiverList;
    }

    public void setSendMsgId(String sendMsgId) {
        SendMsgId = sendMsgId;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }
}
