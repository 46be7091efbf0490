package com.teldebex.e7plife.module.api.orders;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class OrdersUserOrder$InvoicesDetail implements Serializable {

	private static final long serialVersionUID = 503560260665735363L;

	/**
	 * 格式：yyyyMMdd.hhmmss
	 * sample：20150826.161542
	 */
	@SerializedName("InvoiceTime")
	private String mInvoicesDate;
	
	@SerializedName("Amount")
	private Double mInvoicesAmount;
	
	@SerializedName("Number")
	private String mInvoicesNumber;
	
	public OrdersUserOrder$InvoicesDetail() {
		
	}
	
	public GregorianCalendar getInvoicesData() {
		
		// Text shorter than the 15 characters of yyyyMMdd.hhmmss cannot hold every field, so null
		// is returned instead of throwing.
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
			// Offsets skip the dot at index 8: "20150826.161542" gives year 2015, day 26, hour 16,
			// minute 15, second 42.
			year = Integer.parseInt(mInvoicesDate.substring(0, 4));
			month = Integer.parseInt(mInvoicesDate.substring(4, 6));
			day = Integer.parseInt(mInvoicesDate.substring(6, 8));
			hour = Integer.parseInt(mInvoicesDate.substring(9, 11));
			minute = Integer.parseInt(mInvoicesDate.substring(11, 13));
			second = Integer.parseInt(mInvoicesDate.substring(13, 15));
			gregoriancalendar = new GregorianCalendar(year, month - 1, day, hour,
					minute, second);
		} catch (NumberFormatException e) {
            // Non-numeric text is only logged, and the method returns null.
            e.printStackTrace();
		}

		return gregoriancalendar;
    }
	
	public String getInvoiceNumber() {
		return mInvoicesNumber;
	}
	
	public Double getInvoicesAmount() {
		return mInvoicesAmount;
	}
	
}
