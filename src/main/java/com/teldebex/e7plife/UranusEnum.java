/*
 * Maps numeric or string codes onto enum constants and, for reply codes, onto messages for the
 * user. Every enum keeps its code in a field and fills a static map from code to constant once the
 * constants exist, so getKey is a single map lookup. The getMessage pairs first turn an int into a
 * constant, then switch on that constant to pick a string resource or a fixed text.
 */
package com.teldebex.e7plife;

import android.annotation.SuppressLint;
import android.content.Context;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The enums key HashMaps by Integer, which Android lint would otherwise flag in favour of
 * SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class UranusEnum {

    public static enum AnywhereDoor {
    	Test(-2),
    	Self(-1),
    	DealList(10),
    	DealContent(11),
    	Login(20),
    	Login17LifeActivity(21),
    	LoginPezActivity(22),
    	LoginFacebookActivity(23),
    	RegistPrivate(35),	// 註冊：一般
    	RegistService(36),	// 註冊：行銷通路整合
    	Orders(40),
    	OrdersDetail(42),
    	Coupon(50),
    	CouponContent(52);

    	private int value;
    	/**
    	 * Filled by the static block below. It is declared before that block because static
    	 * initializers run in textual order after the constants are built, and an enum constructor
    	 * cannot refer to this map.
    	 */
    	private static final Map<Integer, AnywhereDoor> valueMap = new HashMap<Integer, AnywhereDoor>();

    	private AnywhereDoor(int value) {
    		this.value = value;
    	}

    	/**
    	 * Returns the code passed to the constructor, e.g. 35 for RegistPrivate; this is the key
    	 * used in valueMap.
    	 */
    	public int getValue() {
    		return value;
    	}

    	/**
    	 * Never returns null: a code with no constant falls back to Test, e.g. getKey(21) gives
    	 * Login17LifeActivity while getKey(99) gives Test (-2).
    	 */
    	public static AnywhereDoor getKey(int value) {
    		AnywhereDoor mappedValue = valueMap.get(value);
    		if (mappedValue == null) {
    			mappedValue = AnywhereDoor.Test;
    		}

    		return mappedValue;
    	}

    	static {
    		// Each code is unique, so no entry overwrites another; a duplicate code would leave
    		// only the later constant in the map.
    		for (AnywhereDoor authType : EnumSet.allOf(AnywhereDoor.class))
    			valueMap.put(authType.getValue(), authType);
    	}
    }

    public static enum ApiEnvironment {
    	Formal,
    	Test,
    	Sandbox,
    	ReleaseBuild,
    	Local
    }

    public static enum ApiReturnCode {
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
    	private static final Map<Integer, ApiReturnCode> codesByValue = new HashMap<Integer, ApiReturnCode>();

    	private ApiReturnCode(int value) {
    		this.value = value;
    	}

    	public int getValue() {
    		return value;
    	}

    	/**
    	 * Returns null for a code with no constant, unlike AnywhereDoor.getKey; getMessage(int)
    	 * handles that case itself.
    	 */
    	public static ApiReturnCode getKey(int value) {
    		return codesByValue.get(value);
    	}

    	/**
    	 * A value that is not a defined code is treated as OtherError and gets the generic
    	 * api_return_error text.
    	 */
    	public static String getMessage(Context context, int value) {
    		String message = "";
    		ApiReturnCode code = codesByValue.get(value);
    		if (code == null) {
    			code = OtherError;
    		}

    		message = getMessage(context, code);

    		return message;
    	}

    	public static String getMessage(Context context, ApiReturnCode code) {
    		String message = "";
    		// PaymentError has no case of its own, so it shares the default api_return_error text
    		// with OtherError. Passing null throws NullPointerException at the switch.
    		switch (code) {
    		case Success:
    			message = context.getString(R.string.api_return_success);
    			break;
    		case ApiUserIdError:
    			message = context.getString(R.string.api_return_api_userid_error);
    			break;
    		case InputError:
    			message = context.getString(R.string.api_return_input_error);
    			break;
    		case UserNoSignIn:
    			message = context.getString(R.string.api_return_user_no_sign_in);
    			break;
    		default:
    			message = context.getString(R.string.api_return_error);
    		}

    		return message;
    	}

    	static {
    		// Runs after codesByValue is created, so both getKey and getMessage(int) see a
    		// complete map from their first call.
    		for (ApiReturnCode code : EnumSet.allOf(ApiReturnCode.class))
    			codesByValue.put(code.getValue(), code);
    	}
    }

    public static enum LoginReplyCode {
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
    	private static final Map<Integer, LoginReplyCode> loginCodesByValue = new HashMap<Integer, LoginReplyCode>();

    	private LoginReplyCode(int value) {
    		this.value = value;
    	}

    	public int getValue() {
    		return value;
    	}

    	public static LoginReplyCode getKey(int value) {
    		// Returns null when no constant has the code, e.g. getKey(8).
    		return loginCodesByValue.get(value);
    	}

    	static {
    		for (LoginReplyCode authType : EnumSet.allOf(LoginReplyCode.class))
    			loginCodesByValue.put(authType.getValue(), authType);
    	}

    	/**
    	 * Unlike ApiReturnCode, an undefined code is not mapped to OtherError: the lookup yields
    	 * null and the switch in the overload below throws NullPointerException, so callers should
    	 * pass only defined codes.
    	 */
    	public static String getMessage(Context context, int value) {
    		String message = "";
    		LoginReplyCode loginReplyCode = loginCodesByValue.get(value);

    		message = getMessage(context, loginReplyCode);

    		return message;
    	}

    	public static String getMessage(Context context, LoginReplyCode value) {
    		String message = "";
    		// MemberLinkNotExist and OtherError have no case and get the generic login_code_error
    		// text.
    		switch (value) {
    		case Success:
    			message = context.getString(R.string.login_code_success);
    			break;
    		case AccountNotExist:
    			message = context.getString(R.string.login_code_account_not_exist);
    			break;
    		case AccountIsLockedOut:
    			message = context.getString(R.string.login_code_account_is_lockedout);
    			break;
    		case TicketSignInError:
    			message = context.getString(R.string.login_code_ticket_sign_in_error);
    			break;
    		case RegisterError:
    			message = context.getString(R.string.login_code_register_error);
    			break;
    		case EmailInactive:
    			message = context.getString(R.string.login_code_email_inactive);
    			break;
    		case LinkErrorEmailExists:
    			message = context.getString(R.string.login_code_link_error_email_exists);
    			break;
    		default:
    			message = context.getString(R.string.login_code_error);
    		}

    		return message;
    	}
    }

    public static enum RegisterReplyCode {
    	OtherError(-1),
    	/**
    	 * There is no constant for code 1, so getKey(1) returns null.
    	 */
    	RegisterSuccess(0),
    	MailRegisterInactive(2),
    	MailOldMember(3),
    	EmailError(4),
    	RegisterError(5),
    	DataInadequate(6);

    	private int value;
    	private static final Map<Integer, RegisterReplyCode> registerCodesByValue = new HashMap<Integer, RegisterReplyCode>();

    	private RegisterReplyCode(int value) {
    		this.value = value;
    	}

    	public int getValue() {
    		return value;
    	}

    	public static RegisterReplyCode getKey(int value) {
    		return registerCodesByValue.get(value);
    	}

    	static {
    		for (RegisterReplyCode authType : EnumSet.allOf(RegisterReplyCode.class))
    			registerCodesByValue.put(authType.getValue(), authType);
    	}

    	/**
    	 * Same precondition as LoginReplyCode: a code outside the table, such as 1, leads to a
    	 * NullPointerException in the switch.
    	 */
    	public static String getMessage(Context context, int value) {
    		String message = "";
    		RegisterReplyCode registerCode = registerCodesByValue.get(value);

    		message = getMessage(context, registerCode);

    		return message;
    	}

    	/**
    	 * Returns fixed text literals rather than string resources, so context is not read;
    	 * OtherError and any constant without a case take the default text.
    	 */
    	public static String getMessage(Context context, RegisterReplyCode value) {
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

    public static enum SendConfirmMailReplyCode {
    	/**
    	 * There is no OtherError constant here, so every unknown code resolves to null.
    	 */
    	Success(0),
    	SendMailError(1),
    	MemberNoExists(2),
    	MemberAuthNoExists(3);

    	private int value;
    	private static final Map<Integer, SendConfirmMailReplyCode> sendConfirmMailCodesByValue = new HashMap<Integer, SendConfirmMailReplyCode>();

    	private SendConfirmMailReplyCode(int value) {
    		this.value = value;
    	}

    	public int getValue() {
    		return value;
    	}

    	public static SendConfirmMailReplyCode getKey(int value) {
    		return sendConfirmMailCodesByValue.get(value);
    	}

    	static {
    		for (SendConfirmMailReplyCode authType : EnumSet.allOf(SendConfirmMailReplyCode.class))
    			sendConfirmMailCodesByValue.put(authType.getValue(), authType);
    	}

    	/**
    	 * An undefined code yields null and the switch below throws NullPointerException.
    	 */
    	public static String getMessage(Context context, int value) {
    		String message = "";
    		SendConfirmMailReplyCode loginReplyCode = sendConfirmMailCodesByValue.get(value);

    		message = getMessage(context, loginReplyCode);

    		return message;
    	}

    	public static String getMessage(Context context, SendConfirmMailReplyCode value) {
    		String message = "";
    		// The default branch serves MemberAuthNoExists, the only constant without its own
    		// case.
    		switch (value) {
    		case Success:
    			message = context.getString(R.string.regist_send_confirm_mail_success);
    			break;
    		case SendMailError:
    			message = context.getString(R.string.regist_send_confirm_mail_error);
    			break;
    		case MemberNoExists:
    			message = context.getString(R.string.regist_send_confirm_mail_member_no_exists);
    			break;
    		default:
    			message = context.getString(R.string.regist_send_confirm_mail_member_auth_no_exists);
    			break;
    		}

    		return message;
    	}
    }

    public static enum SignType {
    	PayEasy(0),
    	Facebook(1),
    	ContactDigitalIntegration(2);

    	private int value;
    	private static final Map<Integer, SignType> signTypesByValue = new HashMap<Integer, SignType>();

    	private SignType(int value) {
    		this.value = value;
    	}

    	public int getValue() {
    		return value;
    	}

    	/**
    	 * Returns null for any code outside 0 to 2.
    	 */
    	public static SignType getKey(int value) {
    		return signTypesByValue.get(value);
    	}

    	static {
    		for (SignType authType : EnumSet.allOf(SignType.class))
    			signTypesByValue.put(authType.getValue(), authType);
    	}
    }

    public static enum UrlType {
    	Error("0"),
    	BonusFeedback("1"),
    	OnlyShare("2");

    	private String value;
    	/**
    	 * Keyed by the string code, so a lookup needs the exact text, e.g. "1" for BonusFeedback;
    	 * " 1" would not match.
    	 */
    	private static final Map<String, UrlType> urlTypesByValue = new HashMap<String, UrlType>();

    	private UrlType(String value) {
    		this.value = value;
    	}

    	public String getValue() {
    		return value;
    	}

    	static {
    		for (UrlType authType : EnumSet.allOf(UrlType.class))
    			urlTypesByValue.put(authType.getValue(), authType);
    	}
    }
}
