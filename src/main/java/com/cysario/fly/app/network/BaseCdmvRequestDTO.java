/*
 * Serializable request payload whose userId and appVersion fields Gson writes under those names;
 * appVersion is read from SystemUtility when the object is created.
 */
package com.cysario.fly.app.network;

import com.cysario.fly.app.utility.SystemUtility;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseCdmvRequestDTO implements Serializable
{
    @SerializedName("userId")
    private String userId = "YOUR_USER_ID";
    
    @SerializedName("appVersion")
    private String appVersion = SystemUtility.getVersionName();
}
