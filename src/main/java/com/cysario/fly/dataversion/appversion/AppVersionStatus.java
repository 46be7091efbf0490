/*
 * Lists the version-check outcomes with fixed int codes 0 to 5, which are used in broadcast extras
 * and in preferences; fromInt maps any other code to Unknown.
 */
package com.cysario.fly.dataversion.appversion;

public enum AppVersionStatus {
	Unknown(0), Current(1), RecommendUpdate(2), ForceUpdate(3), Notice(4), Redirect(
			5);

	public static AppVersionStatus fromInt(final int value) {
		for (final AppVersionStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return Unknown;
	}

	int value;

	private AppVersionStatus(final int value) {
		this.value = value;
	}

	public int getInt() {
		return this.value;
	}
}
