package com.cysario.fly.shinkong.model;

import com.cysario.fly.app.utility.FlyTextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 產品資料
 */
@SuppressWarnings("serial")
public class ShinkongProduct implements Serializable {

    /**
     * This class is Serializable so it can travel in a Bundle. Every field type must stay
     * serializable, including ShinkongStoreDTO.
     */
    private String mProductName;
    private String mSkmQrCode;
    private String mOrderGuid;
    private String mSequenceNumber;
    private ArrayList<ShinkongStoreDTO> mShinkongStore;
    private String mCouponCode;
    private Integer mCouponId;
    private String mSpecialItemNo;
    private String mProductCode;
    /**
     * Every field starts as null, but getProductCode still returns "".
     */
    public ShinkongProduct(){}
    
    /**
     * The coupon id, special item number and product code stay null until their setters run.
     */
    public ShinkongProduct(final String productName, final String skmQrCode,
            final String orderGuid, final String sequenceNumber,
            final String couponCode,
            final ArrayList<ShinkongStoreDTO> shinkongStore) {
        super();
        this.mProductName = productName;
        this.mSkmQrCode = skmQrCode;
        this.mOrderGuid = orderGuid;
        this.mSequenceNumber = sequenceNumber;
        this.mCouponCode = couponCode;
        // Keeps the given list reference, so later changes to that list show through
        // getShinkongStore.
        this.mShinkongStore = shinkongStore;
    }

    /**
     * @return the couponCode
     */
    public String getCouponCode() {
        return mCouponCode;
    }
    
    /**
     * @return the couponId
     */
    public Integer getCouponId() {
        // May be null, and unboxing it to int throws when no id was set.
        return mCouponId;
    }

    /**
     * @return the orderGuid
     */
    public String getOrderGuid() {
        return mOrderGuid;
    }

    /**
     * 取得商品編號
     * @return 商品編號
     */
    public String getProductCode() {
    	// Whenever FlyTextUtils.isNullOrEmpty accepts the code, callers get "" instead of the
    	// stored value.
    	if(FlyTextUtils.isNullOrEmpty(mProductCode)){
    		return "";
    	}
        return mProductCode;
    }

    /**
     * @return the sequenceNumber
     */
    public String getSequenceNumber() {
        return mSequenceNumber;
    }

    /**
     * @return the shinkongStore
     */
    public ArrayList<ShinkongStoreDTO> getShinkongStore() {
        // Returns the stored list itself, which may be null.
        return mShinkongStore;
    }

    /**
     * @return the skmQrCode
     */
    public String getSkmQrCode() {
        return mSkmQrCode;
    }
    
    
    /**
	 * @return the mSpecialItemNo
	 */
	public String getSpecialItemNo() {
		return mSpecialItemNo;
	}

	/**
     * @return the productName
     */
    public String getmProductName() {
        return mProductName;
    }

    /**
     * @param couponCode the couponCode to set
     */
    public void setCouponCode(final String couponCode) {
        this.mCouponCode = couponCode;
    }
    
    /**
     * @param couponId the couponId to set
     */
    public void setCouponId(final Integer couponId) {
        this.mCouponId = couponId;
    }

    /**
     * @param orderGuid the orderGuid to set
     */
    public void setOrderGuid(final String orderGuid) {
        this.mOrderGuid = orderGuid;
    }

    /**
     * 設定商品編號
     * @param productCode 商品編號
     */
    public void setProductCode(final String productCode) {
        this.mProductCode = productCode;
    }

    /**
     * @param productName the productName to set
     */
    public void setProductName(final String productName) {
        this.mProductName = productName;
    }

    /**
     * @param sequenceNumber the sequenceNumber to set
     */
    public void setSequenceNumber(final String sequenceNumber) {
        this.mSequenceNumber = sequenceNumber;
    }

    /**
     * @param shinkongStore the shinkongStore to set
     */
    public void setShinkongStore(final ArrayList<ShinkongStoreDTO> shinkongStore) {
        this.mShinkongStore = shinkongStore;
    }

    /**
     * @param skmQrCode the qrCode to set
     */
    public void setSkmQrCode(final String skmQrCode) {
        this.mSkmQrCode = skmQrCode;
    }
    
	/**
	 * @param mSpecialItemNo the mSpecialItemNo to set
	 */
	public void setSpecialItemNo(String mSpecialItemNo) {
		this.mSpecialItemNo = mSpecialItemNo;
	}
    
    
    
}
