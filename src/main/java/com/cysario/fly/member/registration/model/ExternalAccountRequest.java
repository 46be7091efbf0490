package com.cysario.fly.member.registration.model;

import com.cysario.fly.location.CityDTO;
import com.teldebex.e7plife.UranusRegExRules;

/** The sign-up of an external (Facebook or PayEasy) account: e-mail, city, account type and its id. */
public class ExternalAccountRequest {
    final String email;
    final CityDTO city;
    final ExternalAccountType type;
    final String externalId;

    public ExternalAccountRequest(String email, CityDTO city, ExternalAccountType type, String externalId) {
        this.email = email;
        this.city = city;
        this.type = type;
        this.externalId = externalId;
    }

    public boolean isValid() {
        return getValidationMessage().isEmpty();
    }

    /** Every problem of the request, one a line; empty when there is none. */
    public String getValidationMessage() {
        StringBuilder sb = new StringBuilder();
        if (email == null || !UranusRegExRules.matches(UranusRegExRules.Type.Email, email))
            sb.append("請填寫正確E-mail\n");
        if (externalId == null || externalId.isEmpty())
            sb.append("缺乏外部帳戶ID\n");
        return sb.toString().trim();
    }
}
