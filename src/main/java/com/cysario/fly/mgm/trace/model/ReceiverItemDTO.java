/*
 * Gson-mapped record of one receiver in a gift's detail: coupon identifiers, the receiving friend
 * as a nested FriendDTO, time strings kept unparsed, and an accept state. Only the accept getter
 * adds logic; every other accessor passes its field through unchanged.
 */
package com.cysario.fly.mgm.trace.model;

import com.cysario.fly.mgm.receive.model.GiftAcceptTypeEnum;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReceiverItemDTO implements Serializable {

    @SerializedName(value = "AsCode")
    private String AsCode;

    @SerializedName(value = "CouponId")
    private String CouponId;

    @SerializedName(value = "CouponSequence")
    private String CouponSequence;

    /**
     * Parsed with FriendDTO's own key mapping, so the receiver's image, name and account number
     * arrive under ImgUrl, Name and AccountNumber inside this object.
     */
    @SerializedName(value = "Receive")
    private FriendDTO Receive;

    /**
     * Receive and use times stay raw strings here; any parsing is left to callers, unlike
     * TraceGiftDTO, which parses its own send time.
     */
    @SerializedName(value = "ReceiveTime")
    private String ReceiveTime;

    @SerializedName(value = "ReplyMsgId")
    private String ReplyMsgId;

    @SerializedName(value = "UsedTime")
    private String UsedTime;

    @SerializedName(value = "Accept")
    private GiftAcceptTypeEnum Accept;

    /**
     * Never returns null: an absent Accept key, or a null passed to setAccept, reads back as
     * GiftAcceptTypeEnum.UNDEFINED while the field itself stays null.
     */
    public GiftAcceptTypeEnum getAccept() {
        return Accept == null ? GiftAcceptTypeEnum.UNDEFINED : Accept;
    }

    public String getAsCode() {
        return AsCode;
    }

    public String getCouponId() {
        return CouponId;
    }

    public String getCouponSequence() {
        return CouponSequence;
    }

    public FriendDTO getReceive() {
        return Receive;
    }

    public String getReceiveTime() {
        return ReceiveTime;
    }

    public String getReplyMsgId() {
        return ReplyMsgId;
    }

    public String getUsedTime() {
        return UsedTime;
    }

    public void setAccept(GiftAcceptTypeEnum accept) {
        Accept = accept;
    }

    public void setAsCode(String asCode) {
        AsCode = asCode;
    }

    public void setCouponId(String couponId) {
        CouponId = couponId;
    }

    public void setCouponSequence(String couponSequence) {
        CouponSequence = couponSequence;
    }

    public void setReceive(FriendDTO receive) {
        Receive = receive;
    }

    public void setReceiveTime(String receiveTime) {
        ReceiveTime = receiveTime;
    }

    public void setReplyMsgId(String replyMsgId) {
        ReplyMsgId = replyMsgId;
    }

    public void setUsedTime(String usedTime) {
        UsedTime = usedTime;
    }
}
