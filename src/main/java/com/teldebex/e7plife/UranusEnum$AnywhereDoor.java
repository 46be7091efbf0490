package com.teldebex.e7plife;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps screen codes to constants. Codes must stay unique, or the later constant replaces the
 * earlier one in valueMap.
 */
public enum UranusEnum$AnywhereDoor {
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
	private static final Map<Integer, UranusEnum$AnywhereDoor> valueMap = new HashMap<Integer, UranusEnum$AnywhereDoor>();

	private UranusEnum$AnywhereDoor(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Any unknown code falls back to Test (-2) rather than null.
	 */
	public static UranusEnum$AnywhereDoor getKey(int value) {
		UranusEnum$AnywhereDoor mappedValue = valueMap.get(value);
		if (mappedValue == null) {
			mappedValue = UranusEnum$AnywhereDoor.Test;
		}

		return mappedValue;
	}
	
	static {
		// Runs after every constant is built; the constructor cannot register itself because
		// valueMap is still null at that point.
		for (UranusEnum$AnywhereDoor authType : EnumSet.allOf(UranusEnum$AnywhereDoor.class))
			valueMap.put(authType.getValue(), authType);
	}
}
