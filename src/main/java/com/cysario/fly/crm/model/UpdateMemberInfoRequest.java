/*
 * Request body for CrmService.updateMemberInfo. Callers fill it through the setters, and Gson
 * writes it using the @SerializedName keys.
 */
package com.cysario.fly.crm.model;

import com.cysario.fly.app.network.BaseCdmvRequestDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The member's name, e-mail and mobile, filled in before a first customer-service issue.
 */
public class UpdateMemberInfoRequest extends BaseCdmvRequestDTO implements Serializable {
    /**
     * The name goes as two fields, firstName and lastName, not as one.
     */
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
