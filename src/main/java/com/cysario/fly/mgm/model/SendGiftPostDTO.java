/*
 * Holds the body of a gift-sending request: the order, the sender's id and name, a message, a card
 * style id and the receivers as SendGiftFriendBaseDTO entries. Gson writes each field under its
 * SerializedName key, and cardStyleId is 0 unless set.
 */
package com.cysario.fly.mgm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The body of MgmApiService.sendGift: the order whose gifts are sent, the sender, the receivers and
 * the greeting card.
 */
public class SendGiftPostDTO implements Serializable {
    /**
     * One entry per receiver, each with its own gift count.
     */
    @SerializedName("MatchMemberGroup")
    private List<SendGiftFriendBaseDTO> matchMemberGroup;
    @SerializedName("OrderId")
    private String orderId;
    @SerializedName("SenderId")
    private String senderId;
    @SerializedName("SenderName")
    private String senderName;
    @SerializedName("Message")
    private String message;
    @SerializedName("CardStyleId")
    private int cardStyleId;

    public List<SendGiftFriendBaseDTO> getMatchMemberGroup() {
        return matchMemberGroup;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up in the body.
     */
    public void setMatchMemberGroup(List<SendGiftFriendBaseDTO> matchMemberGroup) {
        this.matchMemberGroup = matchMemberGroup;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCardStyleId() {
        return cardStyleId;
    }

    public void setCardStyleId(int cardStyleId) {
        this.cardStyleId = cardStyleId;
    }
}
