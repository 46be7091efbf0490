package com.teldebex.e7plife;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * getKey returns null for any value other than 0, 1 or 2.
 */
public enum UranusEnum$SignType {
	PayEasy(0),
	Facebook(1),
	ContactDigitalIntegration(2);
	
	private int value;
	private static final Map<Integer, UranusEnum$SignType> signTypesByValue = new HashMap<Integer, UranusEnum$SignType>();

	private UranusEnum$SignType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public static UranusEnum$SignType getKey(int value) {
		return signTypesByValue.get(value);
	}
	
	static {
		for (UranusEnum$SignType authType : EnumSet.allOf(UranusEnum$SignType.class))
			signTypesByValue.put(authType.getValue(), authType);
	}
}
