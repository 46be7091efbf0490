/*
 * Gson-mapped profile reply with names, email and city id; only the two name getters are read, by
 * RegisterFormPresenter, which copies them into MemberManager after a successful save.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.google.gson.annotations.SerializedName;

public class ProfileData {
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("UserEmail")
    private String userEmail;
    @SerializedName("CityId")
    private int cityId;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
