package com.teldebex.e7plife;

import android.content.Context;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Codes skip 1, so getKey(1) returns null just like an out-of-range value.
 */
public enum UranusEnum$RegisterReplyCode {
	OtherError(-1),
	RegisterSuccess(0),
	MailRegisterInactive(2),
	MailOldMember(3),
	EmailError(4),
	RegisterError(5),
	DataInadequate(6);
	
	private int value;
	private static final Map<Integer, UranusEnum$RegisterReplyCode> registerCodesByValue = new HashMap<Integer, UranusEnum$RegisterReplyCode>();

	private UranusEnum$RegisterReplyCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public static UranusEnum$RegisterReplyCode getKey(int value) {
		return registerCodesByValue.get(value);
	}
	
	static {
		for (UranusEnum$RegisterReplyCode authType : EnumSet.allOf(UranusEnum$RegisterReplyCode.class))
			registerCodesByValue.put(authType.getValue(), authType);
	}
	
	/**
	 * The value must be a defined code. An undefined one, including 1, gives null, and the switch
	 * throws NullPointerException.
	 */
	public static String getMessage(Context context, int value) {
		String message = "";
		UranusEnum$RegisterReplyCode registerCode = registerCodesByValue.get(value);
		
		message = getMessage(context, registerCode);
		
		return message;
	}
	
	/**
	 * Texts are literals, not string resources, so they do not follow the device locale.
	 * OtherError gets the default text.
	 */
	public static String getMessage(Context context, UranusEnum$RegisterReplyCode value) {
		String message = "";
		switch (value) {
		case RegisterSuccess:
			message = "註冊成功";
			break;
		case MailRegisterInactive:
			message = "未開通";
			break;
		case MailOldMember:
			message = "此信箱已註冊為會員，無法重複註冊";
			break;
		case EmailError:
			message = "Email格式不符合規定";
			break;
		case RegisterError:
			message = "註冊過程中發生錯誤，請再重新傳一次";
			break;
		case DataInadequate:
			message = "輸入的資料不足";
			break;
		default:
			message = "其他系統錯誤";
		}
		
		return message;
	}
}
