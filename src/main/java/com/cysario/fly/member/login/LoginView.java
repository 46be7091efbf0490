/*
 * Screen contract for login: it shows forms, city lists and errors, switches to the register or
 * login screen, and gives back the saved account.
 */
package com.cysario.fly.member.login;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.location.CityDTO;

import java.util.List;

public interface LoginView extends ResultListener {
    void showAccountForm(String account, String mobile, String email);

    void showCityList(List<CityDTO> cityList);

    void showErrorMessage(String message);

    void showLoginError();

    void showRegisterScreen();

    void setLoginListener(LoginListener listener);

    void showLoginScreen();

    String getSavedAccount();
}
