/*
 * Carries a QR code and its expiry time, filled by Gson from the "QrCode" and "QrCodeExpireTime"
 * keys; the expiry stays an unparsed String.
 */
package com.cysario.fly.shinkong.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * QRCode資料
 * 
 */
public class ShinkongQRcodeDTO implements Serializable{
	@SerializedName("QrCode")
    public String mQRCode;
	@SerializedName("QrCodeExpireTime")
	public String mQRCodeExpireTime;
	
	/**
	 * @return the mQRCode
	 */
	public String getmQRCode() {
		return mQRCode;
	}
	/**
	 * @return the mQRCodeExpireTime
	 */
	public String getmQRCodeExpireTime() {
		return mQRCodeExpireTime;
	}
	
	
	
}
