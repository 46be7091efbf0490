/*
 * Request body for the version check, adding app name, app version and OS version to
 * DefaultParams. The fields carry @Expose, so a Gson instance set to require that annotation still
 * writes them. Instances are built through VersionRequestBuilder, whose with-methods set one field
 * each and return the builder for chaining.
 */
package com.cysario.fly.dataversion.model;

import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionRequest extends DefaultParams implements Serializable {

	@SerializedName("AppName")
	@Expose
	private String appName;

	@SerializedName("Version")
	@Expose
	private String version;

	@SerializedName("OSVersion")
	@Expose
	private String osVersion;

	public VersionRequest(final VersionRequestBuilder builder) {
		this.appName = builder.appName;
		this.version = builder.version;
		this.osVersion = builder.osVersion;
	}

	public static class VersionRequestBuilder {

		private String appName;
		private String version;
		private String osVersion;

		/**
		 * Any field not set through a with-method stays null in the request.
		 */
		public VersionRequest build() {
			return new VersionRequest(this);
		}

		public VersionRequestBuilder withAppName(final String appName) {
			this.appName = appName;
			return this;
		}

		public VersionRequestBuilder withOsVersion(final String osVersion) {
			this.osVersion = osVersion;
			return this;
		}

		public VersionRequestBuilder withVersion(final String version) {
			this.version = version;
			return this;
		}

	}

}
