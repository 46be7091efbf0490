package com.cysario.fly.order.ordercontent;

import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderEnums;

import java.util.List;

/**
 * Rules on an order's coupons shared by the order screens and their presenters.
 */
public class OrderCouponHelper {

    /**
     * A coupon given to another member (MGM) is locked on this order: it is counted as a gift,
     * not as one the buyer can still use.
     */
    public static boolean canAcceptGift(OrderDTO coupon) {
        return coupon != null && coupon.isMgmLocked();
    }

    /**
     * How many coupons of the list are in the given state.
     */
    public static int countCouponUsedType(List<OrderDTO> coupons, OrderEnums.CouponUsedType type) {
        int count = 0;
        if (coupons != null) {
            for (OrderDTO coupon : coupons) {
                if (coupon.getCouponUsedType() == type) count++;
            }
        }
        return count;
    }
}
