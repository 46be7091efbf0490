/*
 * Gson model of the version-check reply: data-version infos, the app config, an int check code and
 * a maintenance URL; Lombok generates the first three getters.
 */
package com.cysario.fly.dataversion.model;

import com.cysario.fly.common.model.ResponseInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;

public class VersionCheckResponse {

	@Getter
	@SerializedName("DataVersion")
	public List<ResponseInfo> dataVersions;

	@Getter
	@SerializedName(value = "AppConfig")
	private AppConfigDTO appConfig;

	@Getter
	@SerializedName("AppVersionCheck")
	private int appVersionCheck;

	@SerializedName("MainTainUrl")
	private String mainTainUrl;

	/**
	 * Returns an empty string instead of null when the key was absent.
	 */
	public String getMainTainUrl() {
		return mainTainUrl == null ? "" : mainTainUrl;
	}

}
