/*
 * Holds the payer's name, contact and address fields as a serializable, cloneable value. It is
 * filled either field by field or from backend DTOs, either member detail or a chosen delivery.
 * Getters for optional parts turn a null into "" and a missing city or township id into "-1", and
 * getAddress builds a display address from them. The isKeyEmpty checks read the raw fields to
 * decide which required data is missing. Those checks take the name from mName for delivery data,
 * or from last plus first name otherwise, and store that choice in mIsFromDelivery.
 */
package com.cysario.fly.pay.model;

import com.cysario.fly.location.CityDTO;
import com.cysario.fly.location.TownshipDTO;
import com.cysario.fly.membercenter.model.user.UserAddressDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;

import java.io.Serializable;

/**
 取得付款人資料，包含：姓氏、名字、姓名、縣市、區域、地址、手機、Email
 */

public class PaymentUserData implements Serializable, Cloneable
{
    private static final long serialVersionUID = 8423817833162871101L;
	private String mCityName;
    private String mCityId;
    private String mTownshipsName;
    private String mTownshipsId;
    private String mStreetId;
    private String mDescStreet;
    private String mLastName;
    private String mFirstName;
    private String mName;   //姓氏加名字
    private String mMobile;
    private String mEmail;
    private String mCompleteAddress;
    private Integer mDeliveryId; // 儲存用的deliveryId，預設為-1
    private boolean mIsFromDelivery; // 儲存是否由後台傳進來的

    /**
     * Every field the isKeyEmpty checks call equals on starts as "", so a fresh object reports
     * missing data instead of throwing. mCityName, mTownshipsName and mCompleteAddress stay null
     * and read back as "" through their getters. mDeliveryId stays null, which getDeliveryId
     * reports as -1.
     */
    public PaymentUserData()
    {
        mStreetId = "00000000-0000-0000-0000-000000000000";
        mLastName = "";
        mFirstName = "";
        mName = "";
        mCityId = "";
        mTownshipsId = "";
        mDescStreet = "";
        mMobile = "";
        mEmail = "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
    	// Object.clone copies each field. The strings and the Integer are immutable, so the copy
    	// and the original can share them safely.
    	return super.clone();
    }
    
    /**
     * Prefers the complete address; when it is empty, joins city name, township name and street in
     * that order, treating missing parts as empty.
     */
    public String getAddress()
    {
        String address = getCompleteAddress();
        if (address.equals(""))
        	address = getCityName() + getTownshipsName() + getDescStreet();
        return address;
    }

    /**
     * For a fresh object mCityId is "", so this returns "-1", while the isKeyEmpty checks still
     * see the raw "" and treat the city as missing.
     */
    public String getCityId()
    {
        if (mCityId == null || mCityId.equals(""))
            return "-1";
        return mCityId;
    }

    public String getCityName()
    {
        if (mCityName == null)
            return "";
        return mCityName;
    }

    public String getCompleteAddress()
    {
        if (mCompleteAddress == null)
            return "";
        return mCompleteAddress;
    }

    /**
     * Returns -1 until setDeliveryId or setUserDataByDelivery stores a value.
     */
    public Integer getDeliveryId()
    {
        if (mDeliveryId == null)
            return -1;
        return mDeliveryId;
    }

    public String getDescStreet()
    {
        if (mDescStreet == null)
            return "";
        return mDescStreet;
    }

    /**
     * Unlike the address getters, the name, contact and street-id getters return the field as
     * stored, which may be null if a setter stored null.
     */
    public String getEmail()
    {
        return mEmail;
    }

    public String getFirstName()
    {
        return mFirstName;
    }
    public String getLastName()
    {
        return mLastName;
    }
    public String getMobile()
    {
        return mMobile;
    }
    /**
     * When both last and first names are non-empty, this overwrites mName with their
     * concatenation, last name first: "Li" and "Wei" give "LiWei". It replaces any name stored by
     * setName or taken from a delivery. Otherwise it returns mName unchanged. A null last or first
     * name throws NullPointerException.
     */
    public String getName()
    {
        if (!mLastName.equals("") && !mFirstName.equals(""))
            mName = mLastName + mFirstName;
        return mName;
    }
    public String getStreetId()
    {
        return mStreetId;
    }
    /**
     * Follows the same "-1" rule as getCityId.
     */
    public String getTownshipsId()
    {
        if (mTownshipsId == null || mTownshipsId.equals(""))
            return "-1";
        return mTownshipsId;
    }

    public String getTownshipsName()
    {
        if (mTownshipsName == null)
            return "";
        return mTownshipsName;
    }

    /**
     * Returns true only when city id, township id and street are all non-empty, meaning the
     * address is complete. The other isKeyEmpty methods return true when something is missing.
     */
    public Boolean isKeyEmptyOfAddress()
    {
        return  !mCityId.equals("") &&
        		!mTownshipsId.equals("") &&
                !mDescStreet.equals("");
    }
    /**
     * The flag is stored before use. With delivery data only mName counts; otherwise both last and
     * first name must be non-empty. The result is true if the name or any of city id, township id
     * or street is empty. For example, flag true with mName "" returns true whatever the address
     * holds.
     */
    public Boolean isKeyEmptyOfNameAndAddress(boolean isFromDelivery)
    {
        mIsFromDelivery = isFromDelivery;
        return  (mIsFromDelivery ? mName.equals("") : mLastName.equals("") || mFirstName.equals("")) ||
        		mCityId.equals("") ||
        		mTownshipsId.equals("") ||
                mDescStreet.equals("");
    }
    /**
     * Applies the same name and address rule as isKeyEmptyOfNameAndAddress, and also reports an
     * empty mobile.
     */
    public Boolean isKeyEmptyOfNameAndAddressAndMobile(boolean isFromDelivery)
    {
        mIsFromDelivery = isFromDelivery;
        return  (mIsFromDelivery ? mName.equals("") : mLastName.equals("") || mFirstName.equals("")) ||
        		mCityId.equals("") ||
        		mTownshipsId.equals("") ||
                mDescStreet.equals("") ||
                mMobile.equals("");
    }
    /**
     * Applies the same name rule, but checks mobile and email instead of the address.
     */
    public Boolean isKeyEmptyOfNameAndEmailAndMobile(boolean isFromDelivery)
    {
        mIsFromDelivery = isFromDelivery;
        return  ((mIsFromDelivery ? mName.equals("") : mLastName.equals("") || mFirstName.equals("")) ||
                mMobile.equals("") ||
                mEmail.equals(""));
    }
    /**
     * Checks only the name rule and the mobile.
     */
    public Boolean isKeyEmptyOfNameAndMobile(boolean isFromDelivery)
    {
        mIsFromDelivery = isFromDelivery;
        return  ((mIsFromDelivery ? mName.equals("") : mLastName.equals("") || mFirstName.equals("")) ||
                mMobile.equals(""));
    }

   /**
    * userAddress must be non-null. Also replaces the complete address, which getAddress then prefers.
    */
   public void setAddressOfUserDataByUserAddress(UserAddressDTO userAddress)
   {
       this.mCityId = userAddress.getCityIdString();
       this.mTownshipsId = userAddress.getTownshipIdString();
       this.mDescStreet = userAddress.getAddressDesc();
       this.mCompleteAddress = userAddress.getCompleteAddress();
   }
   public void setCity(CityDTO city)
   {
        // city and its id must be non-null.
        mCityId = city.getId().toString();
        mCityName = city.getName();
   }
	public void setCityId(Object cityId)
	{
		// Strings are stored as-is and any other object goes through String.valueOf. A null
		// argument therefore becomes the text "null", which getCityId returns and the isKeyEmpty
		// checks count as present.
		mCityId = (cityId instanceof String) ? cityId.toString() : String.valueOf(cityId);
	}
	public void setCityName(String cityName)
	{
		mCityName = cityName;
	}
	public void setCompleteAddress(String completeAddress)
	{
		this.mCompleteAddress = completeAddress;
	}
	
	public void setDeliveryId(int deliveryId)
	{
		this.mDeliveryId = deliveryId;
	}
	
	public void setDescStreet(String descStreet)
	{
		mDescStreet = descStreet;
	}
	
	public void setEmail(String email)
	{
		mEmail = email;
	}
	
	public void setFirstName(String firstName)
	{
		mFirstName = firstName;
	}
	
	public void setLastName(String lastName)
	{
		this.mLastName = lastName;
	}
	
	public void setMobile(String mobile)
	{
		this.mMobile = mobile;
	}
	
	public void setName(String name)
	{
		this.mName = name;
	}
	
    public void setTownships(TownshipDTO townships)
    {
        // townships and its id must be non-null.
        mTownshipsId = townships.getId().toString();
        mTownshipsName = townships.getName();
    }
	public void setTownshipsId(Object townshipsId)
	{
		// Handles null the same way as setCityId, storing the text "null".
		mTownshipsId = (townshipsId instanceof String) ? townshipsId.toString() : String.valueOf(townshipsId);
	}
	public void setTownshipsName(String townshipsName)
	{
		mTownshipsName = townshipsName;
	}
	
    /**
     *  透過後台傳來的Delivery物件，來設定User的相關資料
     *   (1)地址資料：縣市、區域、地址
     *   (2)聯絡人資料：姓名、手機
     *   (3)Delivery的相關資料：DeliveryId、IsFromDelivery
     */
    public void setUserDataByDelivery(UserMemberDeliveryDTO selectedDelivery)
    {
    	setAddressOfUserDataByUserAddress(selectedDelivery.getAddressObj());

    	// Only mName is set here. Last and first names keep earlier values, so if both were
    	// already non-empty, a later getName call replaces this contact name with them.
    	mName = selectedDelivery.getContactName();
    	mMobile = selectedDelivery.getMobile();
    	
    	// The isKeyEmpty checks overwrite this flag with their own argument, so this value lasts
    	// only until the next check.
    	mIsFromDelivery = true;
    	mDeliveryId = selectedDelivery.getDeliveryId();
    }
	
    /**
     *  透過後台傳來的MemberDetail，來設定User的相關資料
     *  (1)聯絡人資料：姓氏、名字、姓名、手機、Email
     */
	public void setUserDataByMemberDetail(UserMemberDetailDTO memberDetail)
	{
		mLastName = memberDetail.getLastName();
		mFirstName = memberDetail.getFirstName();
		mName = getName();  // 這行為防止name還是"",會幫你塞上去後者前者
		mMobile = memberDetail.getMobile();
		mEmail = memberDetail.getUserEmail();
		// Runs last, so the member's address replaces any address set earlier, including the
		// complete address that getAddress prefers.
		setAddressOfUserDataByUserAddress(memberDetail.getAddressObj());
	}
    

}
