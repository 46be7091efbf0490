/*
 * Static helpers that classify a received gift by its accept state, used flag and times, and
 * format a remaining duration in Chinese units. Each check reads the current clock itself, so
 * results can change between calls. Send-based expiry is a fixed three days, while usability
 * compares the gift's order end time.
 */
package com.cysario.fly.mgm.gift;

import com.cysario.fly.mgm.receive.model.GiftAcceptTypeEnum;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;

import java.util.Calendar;
import java.util.Date;

public class GiftStatusUtil {
    /**
     * 格式化剩餘時間
     *
     * @param time (ms)
     */
    public static String formatRemaining(long time) {
        // Day, hour and minute are each truncated, and any zero part is left out. Example:
        // 90,061,000 ms is 1 day with 3,661,000 ms over, which is 1 hour and 1 minute, so the
        // result is 1天1小時1分鐘. Input under one minute, or negative input, returns the empty string.
        String text = "";

        int day = (int) (time / (24 * 60 * 60 * 1000));
        int hour = (int) (time % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
        int min = (int) ((time % (60 * 60 * 1000))
                / (60 * 1000));

        if(day > 0) {
            text = day + "天";
        }

        if(hour > 0) {
            text += hour + "小時";
        }

        if(min > 0) {
            text += min + "分鐘";
        }

        return text;
    }

    /**
     * 對方逾期未回應
     */
    public static boolean isExpired(Date sendDate, long nowTime) {
        // Expired means more than 259,200,000 ms (three days) after sendDate; exactly three days
        // is not yet expired, and a null date never is.
        if(sendDate != null && (sendDate.getTime() + 1000 * 60 * 60 * 24 * 3) < nowTime) {
            return true;
        }

        return false;
    }

    /**
     * 剚新未接收尚未逾期
     */
    public static boolean isNewNotExpired(ReceiveGiftDTO receiveGiftDTO) {
        // A null send date makes isExpired false, so a NEW gift without one counts as not expired.
        if(GiftAcceptTypeEnum.NEW.equals(receiveGiftDTO.getAccept()) &&
                !GiftStatusUtil.isExpired(receiveGiftDTO.getSendTimeDate(), Calendar.getInstance().getTimeInMillis())) {
            return true;
        }

        return false;
    }

    /**
     * 對方逾期未回應/未接收逾期
     */
    public static boolean isNewOrOverDueExpired(ReceiveGiftDTO receiveGiftDTO) {
        // Switching on a null accept value throws a NullPointerException, whereas the equals
        // checks in the other methods just return false.
        switch (receiveGiftDTO.getAccept()) {
            case NEW:
            case OVER_DUE:
                return GiftStatusUtil.isExpired(receiveGiftDTO.getSendTimeDate(), Calendar.getInstance().getTimeInMillis());
        }
        return false;
    }

    /**
     * 對方拒收
     */
    public static boolean isRejected(ReceiveGiftDTO receiveGiftDTO) {
        if(GiftAcceptTypeEnum.REJECT.equals(receiveGiftDTO.getAccept())) {
            return true;
        }

        return false;
    }

    /**
     * 可使用
     */
    public static boolean isUsableAccepted(ReceiveGiftDTO receiveGiftDTO) {
        // Short-circuiting means getGiftInfo is read only for accepted, unused gifts. An order end
        // time equal to now still counts as usable, the mirror of isExpiredAccepted.
        if(GiftAcceptTypeEnum.ACCEPT.equals(receiveGiftDTO.getAccept()) && receiveGiftDTO.isUsed() == false &&
                receiveGiftDTO.getGiftInfo().getOrderTimeEDate().getTime() >= Calendar.getInstance().getTimeInMillis()) {
            return true;
        }

        return false;
    }

    /**
     * 已接受未使用(過期)
     */
    public static boolean isExpiredAccepted(ReceiveGiftDTO receiveGiftDTO) {
        if(GiftAcceptTypeEnum.ACCEPT.equals(receiveGiftDTO.getAccept()) && receiveGiftDTO.isUsed() == false &&
                receiveGiftDTO.getGiftInfo().getOrderTimeEDate().getTime() < Calendar.getInstance().getTimeInMillis()) {
            return true;
        }

        return false;
    }

    /**
     * 已接受已使用
     */
    public static boolean isUsedAccepted(ReceiveGiftDTO receiveGiftDTO) {
        // Ignores the order end time, so an accepted, used gift counts here whether or not that
        // time has passed.
        if(GiftAcceptTypeEnum.ACCEPT.equals(receiveGiftDTO.getAccept()) && receiveGiftDTO.isUsed()) {
            return true;
        }

        return false;
    }
}
