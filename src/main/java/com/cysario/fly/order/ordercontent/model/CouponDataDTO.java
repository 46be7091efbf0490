/*
 * Splits a list of orders into usable regular coupons and usable giveaway (bonus) coupons, and
 * counts those that OrderCouponHelper.canAcceptGift accepts. The constructor runs setData once;
 * other fields are set afterwards through setters. The isGift flag picks which group the
 * ByGiftType methods and getSelectedCouponList work on. getSelectedCouponList also depends on
 * selectCount, which starts at zero and so yields an empty list until it is set.
 */
package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.ordercontent.OrderCouponHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponDataDTO implements Serializable {

	/**
	 * Only setData fills this, and the getters hand out this list itself, so callers that change
	 * it change this object.
	 */
	ArrayList<OrderDTO> availableCoupon ;

    ArrayList<OrderDTO> bonusCoupon ;

    String orderGuid ;

    String useStartDate ;

    String useEndDate ;

    String accessCode ;

    String buyDate ;
    
    private String couponName;

    boolean isMgm ;

    boolean isGift ;

    OrderEnums.CouponType couponType ;

    String businessHourGuid ;
    
    /**
     * After a single setData call, each of these counts equals the size of its matching list.
     */
    int availableCouponCount;

    int bonusCouponCount;

    int selectCount;

    /**
     * Coupons counted here are never stored in either list; only their number is kept.
     */
    int giftCount;

    private String mainImagePath;
    
    /**
     * setData never touches this value, so it can differ from the list-based counts.
     */
    int totalCouponCount;

    public CouponDataDTO(ArrayList<OrderDTO> coupons, boolean isMgm) {
        setData(coupons, isMgm);
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getBusinessHourGuid() {
        return businessHourGuid;
    }

    public String getUseStartDate() {
        return useStartDate;
    }

    public String getUseEndDate() {
        return useEndDate;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public OrderEnums.CouponType getCouponType() {
        return couponType;
    }

    public ArrayList<OrderDTO> getAvailableCoupon() {
        return availableCoupon;
    }

    public ArrayList<OrderDTO> getBonusCoupon() {
        return bonusCoupon;
    }

    public int getAvailableCouponCount() {
        return availableCouponCount;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public int getBonusCouponCount() {
        return bonusCouponCount;
    }
    
    /**
     * Uses the same isGift test as getCouponListByGiftType, so getSelectedCouponList sizes and
     * indexes the same group; the two must change together.
     */
    public int getCouponCountByGiftType() {
    	 if (isGift()) return this.getBonusCouponCount();
         return this.getAvailableCouponCount();

    }
    
    public ArrayList<OrderDTO> getCouponListByGiftType() {
    	if (isGift()) return this.getBonusCoupon();
        return this.getAvailableCoupon();
    }

    /**
     * Each coupon goes to at most one place. A usable giveaway goes to bonusCoupon. A usable
     * non-giveaway is counted in giftCount when isMgm is false and canAcceptGift holds; otherwise
     * it goes to availableCoupon. An unusable coupon is counted only when canAcceptGift holds and
     * is otherwise dropped. For example, a usable non-giveaway that canAcceptGift accepts is
     * counted as a gift when isMgm is false but listed as available when isMgm is true.
     */
    public void setData(ArrayList<OrderDTO> coupons, boolean isMgm) {
        this.isMgm = isMgm;
        this.availableCoupon = new ArrayList<OrderDTO>();
        this.bonusCoupon = new ArrayList<OrderDTO>();

        for (OrderDTO coupon : coupons) {
        	// A null coupons list or a null used type throws NullPointerException, which neither
        	// setData nor the constructor catches.
        	if (coupon.getCouponUsedType().equals(OrderEnums.CouponUsedType.CanUsed)) {
                if (coupon.getIsGiveaway()) {
                    this.bonusCoupon.add(coupon);
                    this.bonusCouponCount += 1;
                } else {
                    if (!isMgm && OrderCouponHelper.canAcceptGift(coupon)) {
                        giftCount += 1;
                    } else {
                        this.availableCoupon.add(coupon);
                        this.availableCouponCount += 1;
                    }
                }
            } else {
                if (OrderCouponHelper.canAcceptGift(coupon)) {
                    this.giftCount += 1;
                }
            }
        }
    }


    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public void setBusinessHourGuid(String businessHourGuid) {
        this.businessHourGuid = businessHourGuid;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponName() {
        return this.couponName;
    }

    public boolean isMgm() {
        return isMgm;
    }

    public boolean isGift() {
        return isGift;
    }

    public void setIsGift(boolean isGift) {
        this.isGift = isGift;
    }
    
    /**
     * Takes the first min(selectCount, group size) coupons of the group chosen by isGift, in list
     * order. For example, selectCount 3 with two bonus coupons and isGift true gives both bonus
     * coupons. A zero or negative selectCount gives an empty list. Exceptions are logged and the
     * coupons gathered so far are returned, so the result is never null.
     */
    public ArrayList<OrderDTO> getSelectedCouponList() {
    	ArrayList<OrderDTO> selectedCoupons = new ArrayList<OrderDTO>();
        
    	try {
	    	int maxNum = getSelectCount();
    		int couponTotalNum =  getCouponCountByGiftType(); 
	    	
	    	if(couponTotalNum > 0) {
	        
		        for(int i = 0; i < maxNum && i < couponTotalNum; i++) {
		        	selectedCoupons.add(getCouponListByGiftType().get(i));
		        }
	    	}
        
    	}catch (Exception ex) {
    		LogUtils.logException(ex);	
    	}
        return selectedCoupons;
    }

    public void setCouponType(OrderEnums.CouponType couponType) {
        this.couponType = couponType;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public void setUseEndDate(String useEndDate) {
        this.useEndDate = useEndDate;
    }

    public void setUseStartDate(String useStartDate) {
        this.useStartDate = useStartDate;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

	public String getMainImagePath() {
		return mainImagePath;
	}

	public void setMainImagePath(String mainImagePath) {
		this.mainImagePath = mainImagePath;
	}

	public void setTotalCouponCount(int totalCouponCount) {
		 this.totalCouponCount = totalCouponCount;
	}
	
	public int getTotalCouponCount() {
		return this.totalCouponCount;
	}
	
}
