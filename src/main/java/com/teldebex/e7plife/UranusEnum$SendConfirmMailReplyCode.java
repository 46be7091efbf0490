package com.teldebex.e7plife;

import android.content.Context;

import com.common.res.StringResources;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * There is no OtherError constant, so any code other than 0 to 3 has no constant.
 */
public enum UranusEnum$SendConfirmMailReplyCode {
	Success(0),
	SendMailError(1),
	MemberNoExists(2),
	MemberAuthNoExists(3);
	
	private int value;
	private static final Map<Integer, UranusEnum$SendConfirmMailReplyCode> sendConfirmMailCodesByValue = new HashMap<Integer, UranusEnum$SendConfirmMailReplyCode>();
	
	private UranusEnum$SendConfirmMailReplyCode(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static UranusEnum$SendConfirmMailReplyCode getKey(int value) {
		return sendConfirmMailCodesByValue.get(value);
	}
	
	static {
		for (UranusEnum$SendConfirmMailReplyCode authType : EnumSet.allOf(UranusEnum$SendConfirmMailReplyCode.class))
			sendConfirmMailCodesByValue.put(authType.getValue(), authType);
	}
	
	/**
	 * The value must be 0 to 3. Anything else gives null, and the switch throws
	 * NullPointerException.
	 */
	public static String getMessage(Context context, int value) {
		String message = "";
		UranusEnum$SendConfirmMailReplyCode loginReplyCode = sendConfirmMailCodesByValue.get(value);
		
		message = getMessage(context, loginReplyCode);
		
		return message;
	}
	
	/**
	 * MemberAuthNoExists is reached only through default, which also covers any constant added
	 * later without a case.
	 */
	public static String getMessage(Context context, UranusEnum$SendConfirmMailReplyCode value) {
		String message = "";
		switch (value) {
		case Success:
			message = context.getString(StringResources.regist_send_confirm_mail_success);
			break;
		case SendMailError:
			message = context.getString(StringResources.regist_send_confirm_mail_error);
			break;
		case MemberNoExists:
			message = context.getString(StringResources.regist_send_confirm_mail_member_no_exists);
			break;
		default:
			message = context.getString(StringResources.regist_send_confirm_mail_member_auth_no_exists);
			break;
		}
		
		return message;
	}
}
