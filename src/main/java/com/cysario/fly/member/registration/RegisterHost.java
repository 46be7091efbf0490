package com.cysario.fly.member.registration;

/** What the account sign-up form asks of its screen (RegisterActivity). */
public interface RegisterHost {
    void showPrivacyPolicy();

    void showTermsOfService();

    void showConfirmation(String email);
}
