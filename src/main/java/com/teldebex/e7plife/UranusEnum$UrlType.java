package com.teldebex.e7plife;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Keys are strings, so lookups need "1", not the int 1; "0" maps to Error.
 */
public enum UranusEnum$UrlType {
	Error("0"),
	BonusFeedback("1"),
	OnlyShare("2");
	
	private String value;
	private static final Map<String, UranusEnum$UrlType> urlTypesByValue = new HashMap<String, UranusEnum$UrlType>();
	
	private UranusEnum$UrlType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	static {
		for (UranusEnum$UrlType authType : EnumSet.allOf(UranusEnum$UrlType.class))
			urlTypesByValue.put(authType.getValue(), authType);
	}
}
