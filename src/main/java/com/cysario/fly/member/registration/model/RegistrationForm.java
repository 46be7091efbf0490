package com.cysario.fly.member.registration.model;

import com.cysario.fly.location.CityDTO;
import com.teldebex.e7plife.UranusRegExRules;

/** An account sign-up as typed: e-mail, password twice and the city lived in. */
public class RegistrationForm {
    final String email;
    final String password;
    final String passwordCheck;
    final CityDTO city;

    public RegistrationForm(String email, String password, String passwordCheck, CityDTO city) {
        this.email = email;
        this.password = password;
        this.passwordCheck = passwordCheck;
        this.city = city;
    }

    public boolean isValid() {
        return getErrorMessage().isEmpty();
    }

    /** Every problem of the form, one a line; empty when there is none. */
    public String getErrorMessage() {
        StringBuilder sb = new StringBuilder();
        if (email == null || !UranusRegExRules.matches(UranusRegExRules.Type.Email, email))
            sb.append("請填寫正確E-mail\n");
        if (password == null || password.isEmpty())
            sb.append("請填寫密碼\n");
        else if (!password.equals(passwordCheck))
            sb.append("兩次輸入的密碼不一致\n");
        if (city == null || city.getId() == null)
            sb.append("請選擇居住城市\n");
        return sb.toString().trim();
    }
}
