package com.teldebex.e7plife;

import android.content.Context;

import com.common.res.StringResources;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Login reply codes. There is no code 8 or above, so getKey returns null for those values.
 */
public enum UranusEnum$LoginReplyCode {
	OtherError(-1),
	Success(0),
	AccountNotExist(1),
	AccountIsLockedOut(2),
	MemberLinkNotExist(3),
	TicketSignInError(4),
	RegisterError(5),
	EmailInactive(6),
	LinkErrorEmailExists(7);
	
	private int value;
	private static final Map<Integer, UranusEnum$LoginReplyCode> loginCodesByValue = new HashMap<Integer, UranusEnum$LoginReplyCode>();

	private UranusEnum$LoginReplyCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Returns null for unknown codes; callers must check before switching on the result.
	 */
	public static UranusEnum$LoginReplyCode getKey(int value) {
		return loginCodesByValue.get(value);
	}
	
	static {
		for (UranusEnum$LoginReplyCode authType : EnumSet.allOf(UranusEnum$LoginReplyCode.class))
			loginCodesByValue.put(authType.getValue(), authType);
	}
	
	/**
	 * The value must be a defined code. An undefined value gives null, and the switch then throws
	 * NullPointerException.
	 */
	public static String getMessage(Context context, int value) {
		String message = "";
		UranusEnum$LoginReplyCode loginReplyCode = loginCodesByValue.get(value);
		
		message = getMessage(context, loginReplyCode);
		
		return message;
	}
	
	/**
	 * MemberLinkNotExist and OtherError share the default login_code_error text. Only the other
	 * seven codes have dedicated strings.
	 */
	public static String getMessage(Context context, UranusEnum$LoginReplyCode value) {
		String message = "";
		switch (value) {
		case Success:
			message = context.getString(StringResources.login_code_success);
			break;
		case AccountNotExist:
			message = context.getString(StringResources.login_code_account_not_exist);
			break;
		case AccountIsLockedOut:
			message = context.getString(StringResources.login_code_account_is_lockedout);
			break;
		case TicketSignInError:
			message = context.getString(StringResources.login_code_ticket_sign_in_error);
			break;
		case RegisterError:
			message = context.getString(StringResources.login_code_register_error);
			break;
		case EmailInactive:
			message = context.getString(StringResources.login_code_email_inactive);
			break;
		case LinkErrorEmailExists:
			message = context.getString(StringResources.login_code_link_error_email_exists);
			break;
		default:
			message = context.getString(StringResources.login_code_error);
		}
		
		return message;
	}
}
