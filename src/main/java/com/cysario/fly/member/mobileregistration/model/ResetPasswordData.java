/*
 * Gson-mapped result of the code-validation calls; MobileRegisterPresenter treats a non-empty
 * resetPasswordKey as success and passes it on.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordData {
    @SerializedName("needSetPassword")
    private boolean needSetPassword;
    @SerializedName("resetPasswordKey")
    private String resetPasswordKey;

    public String getResetPasswordKey() {
        return resetPasswordKey;
    }
}
