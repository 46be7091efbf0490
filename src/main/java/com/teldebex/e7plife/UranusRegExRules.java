/*
 * Validates strings against one fixed regular expression per Type: matches asks patternFor for a
 * freshly compiled pattern and requires the whole string to match.
 */
package com.teldebex.e7plife;

import java.util.regex.Pattern;

public class UranusRegExRules {
	private static Pattern patternFor(Type type) {
		Pattern pattern = null;
		switch (type) {
		case Email:
			pattern = Pattern.compile("^[a-zA-Z0-9_%+-][a-zA-Z0-9._%+-]+@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
			break;
		case MobileBarcode:
			pattern = Pattern.compile("^/[0-9A-Z-.$/+%*]{7}$");
			break;
		case Natural:
			pattern = Pattern.compile("^[A-Z]{2}[0-9]{14}$");
			break;
		case Phone:
			// Ten digits starting with 09, e.g. 0912345678 passes while the nine-digit 091234567
			// fails.
			pattern = Pattern.compile("^09[0-9]{8}$");
			break;
		}
		
		return pattern;
	}
	
	public static boolean matches(Type type, String source) {
		boolean isSuccess = false;
		Pattern pattern = patternFor(type);
		if (pattern != null) {
			isSuccess = pattern.matcher(source).matches();
		}
		
		return isSuccess;
	}

    /**
     * Each constant needs a case in patternFor, or matches always returns false for it.
     */
    public static enum Type {
    	Email,
    	Phone,
    	MobileBarcode,
    	Natural
    }
}
