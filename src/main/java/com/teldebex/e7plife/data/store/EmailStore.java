package com.teldebex.e7plife.data.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cysario.fly.session.MemberManager;

/**
 * The account details the old sign-up and coupon screens keep between screens: the e-mail just
 * registered (the same preference the sign-up page writes) and the account of an external login.
 */
public class EmailStore {
    private static final String EMAIL = "PREFS_REGISTER_ACCOUNT_EMAIL";
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public EmailStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        editor = prefs.edit();
    }

    public void storeEmail(String email) {
        editor.putString(EMAIL, email).apply();
    }

    public String getEmail() {
        return prefs.getString(EMAIL, "");
    }

    /** The member's mobile number, for filling the SMS form. */
    public String getMobile() {
        String mobile = MemberManager.getInstance().getMobile();
        return mobile == null ? "" : mobile;
    }

    public void saveAccount(String email, String token, String memberId, String userName, String displayName) {
        editor.putString(EMAIL, email)
                .putString("PREFS_EXTERNAL_ACCOUNT_TOKEN", token)
                .putString("PREFS_EXTERNAL_ACCOUNT_MEMBER_ID", memberId)
                .putString("PREFS_EXTERNAL_ACCOUNT_USER_NAME", userName)
                .putString("PREFS_EXTERNAL_ACCOUNT_DISPLAY_NAME", displayName)
                .apply();
    }

    /** Writes what is still pending. */
    public void close() {
        editor.commit();
    }
}
