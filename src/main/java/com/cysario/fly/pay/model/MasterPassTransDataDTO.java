/*
 * Holds the AuthToken and VerifierCode pair from a MasterPass transaction, mapped by Gson from the
 * keys of the same names. isDataValid reports whether both values are present.
 */
package com.cysario.fly.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MasterPassTransDataDTO implements Serializable {

    @SerializedName("AuthToken")
    String AuthToken;
    @SerializedName("VerifierCode")
    String VerifierCode;

    public String getAuthToken() {
        return AuthToken;
    }

    public String getVerifierCode() {
        return VerifierCode;
    }

    /**
     * Each value is null-checked before equals, so a missing value returns false without throwing;
     * a null or "" in either field makes the whole result false.
     */
    public boolean isDataValid() {
        if (AuthToken == null || AuthToken.equals(""))
            return false;

        if (VerifierCode == null || VerifierCode.equals(""))
            return false;

        return true;
    }

    public void setAuthToken(String aAuthToken) {
        AuthToken = aAuthToken;
    }

    public void setVerifierCode(String aVerifierCode) {
        VerifierCode = aVerifierCode;
    }
}
