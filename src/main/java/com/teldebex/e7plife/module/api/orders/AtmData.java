/*
 * Maps ATM payment details from JSON. Bank strings fall back to "". The deadline is reformatted
 * through DateUtility, and the amount is -1 when absent.
 */
package com.teldebex.e7plife.module.api.orders;

import com.google.gson.annotations.SerializedName;
import com.cysario.fly.app.utility.DateUtility;

import java.io.Serializable;
import java.text.ParseException;

public class AtmData implements Serializable
{
	private static final long serialVersionUID = -3316073917803910374L;
	
	@SerializedName("BankName")
	private String mBankName;
	
	public String getBankName()
	{
		return mBankName == null ? "" : mBankName;
	}
	
	@SerializedName("BankCode")
	private String mBankCode;
	
	public String getBankCode()
	{
		return mBankCode == null ? "" : mBankCode;
	}
	
	@SerializedName("BankAccount")
	private String mBankAccount;
	
	public String getBankAccount()
	{
		return mBankAccount == null ? "" : mBankAccount;
	}
	
	@SerializedName("DeadlineDate")
	private String mDeadLine;
	
	/**
	 * A null deadline returns "" without parsing. Otherwise formatDateString is used with the
	 * HyphenAndColon delimiter, and any ParseException it throws reaches the caller.
	 */
	public String getDeadLine()throws ParseException
	{
		return mDeadLine == null ? "" : DateUtility.formatDateString(mDeadLine, DateUtility.Delimiter.HyphenAndColon);
	}
	
	@SerializedName("Amount")
	private Double mAmount;
	
	/**
	 * -1 marks a missing amount, keeping it distinct from a real 0.
	 */
	public Double getAmount()
	{
		return mAmount == null ? -1 : mAmount;
	}
}
