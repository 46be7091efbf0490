/*
 * Gson-mapped summary of one sent gift that also serves as a HasDealEndTime, so it can be ordered
 * by a deadline. The SendTime string is parsed lazily by getGiftSendTime, and getDealEndTime
 * builds on that parsed value by adding three days. Both results are cached in fields that carry
 * no JSON key mapping, and once set they are reused for the life of the object.
 */
package com.cysario.fly.mgm.trace.model;

import com.cysario.fly.app.sort.HasDealEndTime;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TraceGiftDTO implements Serializable, HasDealEndTime {

    @SerializedName(value = "GiftData")
    private GiftInfoDTO GiftInfo;

    @SerializedName(value = "OrderGuid")
    private String OrderGuid;

    @SerializedName(value = "ReceiveCount")
    private int ReceiveCount;

    @SerializedName(value = "ReceiverList")
    private List<FriendDTO> ReceiverList;

    @SerializedName(value = "SendTime")
    private String SendTime;

    /**
     * Both caches start null and are filled on the first successful call; while a step fails they
     * remain null, so the next call tries again.
     */
    private Date sendTimeDate = null;

    private Date receiveEndTimeDate = null;

    @Override
    public Date getDealEndTime() {

        try {
            if (receiveEndTimeDate == null) {
                // Calendar.add carries past month ends, so a send time on the 30th of a 31-day
                // month gives the 2nd of the next month at the same clock time. A null send time
                // makes setTime throw; the catch logs it and null is returned.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(getGiftSendTime());
                calendar.add(Calendar.DAY_OF_MONTH, 3);
                receiveEndTimeDate = calendar.getTime();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return receiveEndTimeDate;
    }

    public GiftInfoDTO getGiftInfo() {
        return GiftInfo;
    }

    public Date getGiftSendTime() {
        try {
            if (sendTimeDate == null) {
                // Any parsing exception is logged and swallowed, so callers of this getter must
                // handle a null result.
                sendTimeDate = DateUtility.parseDateTime(SendTime);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return sendTimeDate;
    }

    public String getOrderGuid() {
        return OrderGuid;
    }

    public int getReceiveCount() {
        return ReceiveCount;
    }

    public List<FriendDTO> getReceiverList() {
        return ReceiverList;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setGiftInfo(GiftInfoDTO giftInfo) {
        GiftInfo = giftInfo;
    }

    public void setOrderGuid(String orderGuid) {
        OrderGuid = orderGuid;
    }

    public void setReceiveCount(int receiveCount) {
        ReceiveCount = receiveCount;
    }

    public void setReceiverList(List<FriendDTO> receiverList) {
        ReceiverList = receiverList;
    }

    public void setSendTime(String sendTime) {
        SendTime = sendTime;
    }
}
