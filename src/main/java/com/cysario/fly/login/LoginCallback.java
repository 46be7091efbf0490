package com.cysario.fly.login;

import com.cysario.fly.login.LoginNewActivity.LoginPage;
import com.cysario.fly.member.registration.RegistrationType;

/**
 * What the old login pages ask of LoginNewActivity: another page, the end of the flow, the
 * sign-up of an external account, or the e-mail confirmation page.
 */
public interface LoginCallback {
    void onPageRequested(LoginPage targetPage);

    void onFinish();

    void onExternalSignUpRequested(RegistrationType provider, String remoteRegId);

    void onConfirmEmailRequested(String pendingEmail);
}
