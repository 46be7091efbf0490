/*
 * Maps the int version codes to named states, and fromInt turns any code outside 0 to 5 into
 * Unknown.
 */
package com.cysario.fly.version;

public enum VersionStatus {
	Unknown(0), Current(1), RecommendUpdate(2), ForceUpdate(3), Notice(4), Redirect(5);

	int value;

	VersionStatus(int value) {
		this.value = value;
	}

	/**
	 * A linear search over the six values, so fromInt(9) returns Unknown.
	 */
	public static VersionStatus fromInt(int value) {
		for (VersionStatus status : VersionStatus.values()) {
			if (status.value == value) {
				return status;
			}
		}
		return Unknown;
	}

	public int getInt() {
		return value;
	}
}
