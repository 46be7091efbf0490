/*
 * Holds one user order as read from JSON by Gson field names, with getters that replace absent
 * values by defaults so callers rarely see null. Strings become empty, counts and amounts become
 * zero, lists become new empty lists, and most flags become false. Date getters reformat the raw
 * text through DateUtility and pass on its ParseException, and integer codes are turned into
 * OrderEnums values through getKey. The nested InvoicesDetail reads its invoice timestamp by fixed
 * character positions.
 */
package com.teldebex.e7plife.module.api.orders;

import com.google.gson.annotations.SerializedName;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.order.model.OrderEnums;
import com.teldebex.e7plife.module.api.deal.data.PponStore;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class OrdersUserOrder implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2362939199731591486L;

	@SerializedName("OrderGuid")
	private String mOrderGuid;
	
	@SerializedName("OrderId")
	private String mOrderId;
	
	@SerializedName("BusinessHourGuid")
	private String mBusinessHourGuid;
	
	@SerializedName("UseStartDate")
	private String mUseStartDate;
	
	@SerializedName("UseEndDate")
	private String mUseEndDate;
	
	@SerializedName("BuyDate")
	private String mBuyDate;
	
	/**
	 * A primitive field, so a missing key leaves 0, which getOrderStatus still passes to getKey.
	 */
	@SerializedName("OrderStatus")
	private int mOrderStatus;
	
	@SerializedName("OrderDetailList")
	private ArrayList<OrdersDetail> mOrderDetailList;
	
	@SerializedName("Invoices")
	private ArrayList<InvoicesDetail> mInvoices;
	
	@SerializedName("Freight")
	private Integer mFreight;
	
	@SerializedName("TotalAmount")
	private Integer mTotalAmount;
	
	@SerializedName("PCashPay")
	private Integer mPCashPay;
	
	@SerializedName("SCashPay")
	private Integer mSCashPay;
	
	@SerializedName("BCashPay")
	private Integer mBCashPay;
	
	@SerializedName("CreditCardPay")
	private Integer mCreditCardPay;
	
	@SerializedName("ATMPay")
	private Integer mATMPay;
	
	@SerializedName("DiscountCodePay")
	private Integer mDiscountCodePay;
	
	@SerializedName("RefundLogList")
	private ArrayList<OrdersRefundLog> mRefundLogList;
	
	@SerializedName("Availabilities")
	private ArrayList<PponStore> mAvailabilities;
	
	@SerializedName("CanUseCouponCount")
	private Integer mCanUseCouponCount;
	
	/**
	 * Unlike the other fields, this one can be changed after parsing, through setSmsCount.
	 */
	@SerializedName("SMSCount")
	private int mSmsCount;
	
	@SerializedName("PponDeliveryType")
	private Integer mPponDeliveryType;
	
    @SerializedName("DisableSMS")
    private Boolean mDisableSMS;
    
	@SerializedName("CouponList")
	private ArrayList<CouponData> mCouponList;
	
	@SerializedName("AddresseeName")
	private String mAddresseeName;
	@SerializedName("AddresseePhone")
	private String mAddresseePhone;
	@SerializedName("AddresseeAddress")
	private String mAddresseeAddress;
	@SerializedName("ShowCoupon")
    private Boolean mShowCoupon; //顯示使用絕票按鈕
	
	@SerializedName("IsFreeDeal")
    private Boolean mIsFreeDeal;
	
	@SerializedName("IsFami")
    private Boolean mIsFami;

	@SerializedName("IsPaperDownload")
    private Boolean mIsPaperDownload;
	
	@SerializedName("IsCompleted")
    private Boolean mIsCompleted;
	
	@SerializedName("AtmData")
    private AtmData mAtmData;
	
	/**
	 * The JSON key CouponType is stored here and exposed as getFreeDealType.
	 */
	@SerializedName("CouponType")
	private int mFreeDealType;
	public String getOrderGuid() {
		// An absent value comes back as an empty string, so callers can compare or display it
		// without a null check.
		return mOrderGuid == null ? "" : mOrderGuid;
	}
	
    public String getOrderId() {
		return mOrderId == null ? "" : mOrderId;
	}
	
	public String getBusinessHourGuid() {
		return mBusinessHourGuid == null ? "" : mBusinessHourGuid;
	}
	
	/**
	 * An absent value returns an empty string without parsing, while a present but malformed value
	 * throws ParseException from DateUtility.
	 */
	public String getUseStartDate() throws ParseException {
		return mUseStartDate == null ? "" : DateUtility.formatDateString(mUseStartDate, DateUtility.Delimiter.Hyphen);
	}

	public String getUseEndDate() throws ParseException {
		return mUseEndDate == null ? "" : DateUtility.formatDateString(mUseEndDate, DateUtility.Delimiter.Hyphen);
	}
	
	public String getBuyDate() throws ParseException {
		return mBuyDate == null ? "" : DateUtility.formatDateString(mBuyDate, DateUtility.Delimiter.Hyphen);
	}
	
	/**
	 * When the field is absent, a fresh empty list is returned on each call, so adding to it
	 * changes nothing stored. Otherwise the stored list itself is returned and changes to it are
	 * kept.
	 */
	public ArrayList<OrdersDetail> getOrderDetailList() {
		return mOrderDetailList == null ? new ArrayList<OrdersDetail>() : mOrderDetailList;
	}
	
	/**
	 * An absent amount reads as 0, so unboxing the result at the caller cannot throw.
	 */
	public Integer getFreight() {
		return mFreight == null ? 0 : mFreight;
	}
	
	public Integer getTotalAmount() {
		return mTotalAmount == null ? 0 : mTotalAmount;
	}
	
	public Integer getPCashPay() {
		return mPCashPay == null ? 0 : mPCashPay;
	}
	
	public Integer getSCashPay() {
		return mSCashPay == null ? 0 : mSCashPay;
	}
	
	public Integer getBCashPay() {
		return mBCashPay == null ? 0 : mBCashPay;
	}
	
	public Integer getCreditCardPay() {
		return mCreditCardPay == null ? 0 : mCreditCardPay;
	}
	
	public Integer getATMPay() {
		return mATMPay == null ? 0 : mATMPay;
	}
	
	public Integer getDiscountCodePay() {
		return mDiscountCodePay == null ? 0 : mDiscountCodePay;
	}
	
	public ArrayList<OrdersRefundLog> getRefundLogList() {
		return mRefundLogList == null ? new ArrayList<OrdersRefundLog>() : mRefundLogList;
	}
	
	public ArrayList<PponStore> getAvailabilities() {
		return mAvailabilities == null ? new ArrayList<PponStore>() : mAvailabilities;
	}
	
	public Integer getCanUseCouponCount() {
		return mCanUseCouponCount == null ? 0 : mCanUseCouponCount;
	}

	/**
	 * An absent code defaults to ToShop; a present code is mapped by getKey.
	 */
	public OrderEnums.DeliveryType getPponDeliveryType() {
		return mPponDeliveryType == null ? OrderEnums.DeliveryType.ToShop : OrderEnums.DeliveryType.getKey(mPponDeliveryType);
	}
	
	/**
	 * The value is inverted: this returns true only when DisableSMS is present and false, and an
	 * absent key means false.
	 */
	public Boolean IsUseSMS() {
		return mDisableSMS == null ? false : !mDisableSMS;
	}
	
	public ArrayList<CouponData> getCouponList() {
		return mCouponList == null ? new ArrayList<CouponData>() : mCouponList;
	}

	public String getAddresseeName() {
		return mAddresseeName == null ? "" : mAddresseeName;
	}

	public String getAddresseePhone() {
		return mAddresseePhone == null ? "" : mAddresseePhone;
	}

	public String getAddresseeAddress() {
		return mAddresseeAddress == null ? "" : mAddresseeAddress;
	}

	/**
	 * This flag defaults to true when absent, unlike the other Boolean flags here, which default
	 * to false.
	 */
	public Boolean getShowCoupon() {
		return mShowCoupon == null ? true : mShowCoupon;
	}
	
	public boolean getIsFreeDeal() {
		return mIsFreeDeal == null ? false : mIsFreeDeal;
	}
	
	public boolean getIsFami() {
		return mIsFami == null ? false : mIsFami;
	}

	public boolean getIsPaperDownload() {
		return mIsPaperDownload == null ? false : mIsPaperDownload;
	}

	public boolean getIsCompleted() {
		return mIsCompleted == null ? false : mIsCompleted;
	}
	
	/**
	 * There is no default here, so this returns null when AtmData was absent.
	 */
	public AtmData getAtmData() {
		return mAtmData;
	}

	public int getSmsCount() {
		return mSmsCount;
	}
	
	public void setSmsCount(int count) {
		mSmsCount = count;
	}
	
	/**
	 * A missing CouponType key leaves 0, which is still mapped through getKey.
	 */
	public OrderEnums.CouponType getFreeDealType() {
		return OrderEnums.CouponType.getKey(mFreeDealType);
	}
	
	public OrderEnums.OrderStatus getOrderStatus() {
		return OrderEnums.OrderStatus.getKey(mOrderStatus);
	}
	
	public ArrayList<InvoicesDetail> getInvoicesDetail() {
		return mInvoices == null ? new ArrayList<InvoicesDetail>() : mInvoices;
	}
	
	public static class InvoicesDetail implements Serializable {

		private static final long serialVersionUID = 503560260665735363L;

		/**
		 * 格式：yyyyMMdd.hhmmss
		 * sample：20150826.161542
		 */
		@SerializedName("InvoicesDate")
		private String mInvoicesDate;
	
		@SerializedName("InvoicesAmount")
		private Double mInvoicesAmount;
	
		@SerializedName("InvoiceNumber")
		private String mInvoicesNumber;
	
		public InvoicesDetail() {
		
		}
	
		/**
		 * Reads fixed positions of the yyyyMMdd.hhmmss text and skips the dot at index 8. For
		 * 20150826.161542 it gives year 2015, month 8 stored as 7, day 26, 16:15:42. It returns
		 * null when the text is absent, too short or non-numeric.
		 */
		public GregorianCalendar getInvoicesData() {
		
			// Requiring at least 15 characters keeps every substring below in range, so only
			// NumberFormatException can occur.
			if (mInvoicesDate == null || mInvoicesDate.length() < 15) {
				return null;
			}

			GregorianCalendar gregoriancalendar = null;
			int year = 0;
			int month = 0;
			int day = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;
			try {
				year = Integer.parseInt(mInvoicesDate.substring(0, 4));
				month = Integer.parseInt(mInvoicesDate.substring(4, 6));
				day = Integer.parseInt(mInvoicesDate.substring(6, 8));
				hour = Integer.parseInt(mInvoicesDate.substring(9, 11));
				minute = Integer.parseInt(mInvoicesDate.substring(11, 13));
				second = Integer.parseInt(mInvoicesDate.substring(13, 15));
				// GregorianCalendar counts months from zero, so the parsed month is lowered by
				// one.
				gregoriancalendar = new GregorianCalendar(year, month - 1, day, hour,
						minute, second);
			} catch (NumberFormatException e) {
	            // After the trace is printed, the calendar stays null and the method returns null
	            // instead of throwing.
	            e.printStackTrace();
			}

			return gregoriancalendar;
	    }
	
		/**
		 * May return null when InvoiceNumber was absent.
		 */
		public String getInvoiceNumber() {
			return mInvoicesNumber;
		}
	
		public Double getInvoicesAmount() {
			return mInvoicesAmount;
		}
	
	}
}
