package com.teldebex.e7plife;

/**
 * Each constant needs a case in patternFor, or matches2 always returns false for it.
 */
public enum UranusRegExRules$Type {
	Email,
	Phone,
	MobileBarcode,
	Natural
}
