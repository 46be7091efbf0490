/*
 * Callback for the end of a login: cancelled, failed with a numeric reason, or succeeded with
 * credentials, city and member type.
 */
package com.cysario.fly.member.login;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.location.CityDTO;

public interface LoginListener extends Runnable2 {
    void onLoginCancelled();

    void onLoginFailed(int reason);

    void onLoginSucceeded(String account, String password, CityDTO location, int memberType);
}
