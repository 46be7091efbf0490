/*
 * Holds the userId and appVersion pair, with appVersion read from SystemUtility when an instance
 * is constructed.
 */
package com.cysario.fly.app.network.retrofit;

import com.cysario.fly.app.utility.SystemUtility;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DefaultParams implements Serializable {

    static DefaultParams defaultParams;

    @SerializedName("userId")
    private String userId;
    @SerializedName("appVersion")
    private String appVersion;

    public DefaultParams() {
        userId = "YOUR_USER_ID";
        appVersion = SystemUtility.getVersionName();
    }

    /**
     * Builds the shared instance on the first call and returns that same object on later calls, so
     * the version is read only once.
     */
    public static DefaultParams create() {
        if (defaultParams == null) {
            defaultParams = new DefaultParams();
        }
        return defaultParams;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserId() {
        return userId;
    }

}
