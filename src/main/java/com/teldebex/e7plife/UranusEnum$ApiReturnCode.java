package com.teldebex.e7plife;

import android.content.Context;

import com.common.res.StringResources;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Server return codes mapped to localized messages.
 */
public enum UranusEnum$ApiReturnCode {
	OtherError(-1),
	
	// success
	Success(0),
	
	// ApiUserIdError
	ApiUserIdError(1),
	
	// InputError
	InputError(2),
	
	// User no sign in
	UserNoSignIn(3),
	
	// payment error
	PaymentError(4);

	private int value;
	private static final Map<Integer, UranusEnum$ApiReturnCode> codesByValue = new HashMap<Integer, UranusEnum$ApiReturnCode>();

	private UranusEnum$ApiReturnCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Returns null for any code not listed, e.g. 5.
	 */
	public static UranusEnum$ApiReturnCode getKey(int value) {
		return codesByValue.get(value);
	}
	
	/**
	 * A value that is not a defined code is treated as OtherError and gets the generic
	 * api_return_error text.
	 */
	public static String getMessage(Context context, int value) {
		String message = "";
		UranusEnum$ApiReturnCode code = codesByValue.get(value);
		if (code == null) {
			code = OtherError;
		}
		
		message = getMessage(context, code);
		
		return message;
	}
	
	/**
	 * PaymentError and OtherError have no case of their own, so both get the generic
	 * api_return_error text.
	 */
	public static String getMessage(Context context, UranusEnum$ApiReturnCode code) {
		String message = "";
		switch (code) {
		case Success:
			message = context.getString(StringResources.api_return_success);
			break;
		case ApiUserIdError:
			message = context.getString(StringResources.api_return_api_userid_error);
			break;
		case InputError:
			message = context.getString(StringResources.api_return_input_error);
			break;
		case UserNoSignIn:
			message = context.getString(StringResources.api_return_user_no_sign_in);
			break;
		default:
			message = context.getString(StringResources.api_return_error);
		}
		
		return message;
	}

	static {
		for (UranusEnum$ApiReturnCode code : EnumSet.allOf(UranusEnum$ApiReturnCode.class))
			codesByValue.put(code.getValue(), code);
	}
}
