package com.cysario.fly.mobileauth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.mobileauth.model.MobileAuthStatus;
import com.cysario.fly.session.MemberManager;

public class MobileAuthHelper {

    /**
     * Returns true only for a logged-in member whose mobile auth is unfinished and who has no
     * stored flag.
     */
    public static boolean shouldShowAuthPrompt(Context context) {
        SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(context);

        //Once the prompt has been handled, it is not shown again
        boolean isShowed = sharePreferences.getBoolean("APP_IS_SHOWED_MOBILE_AUTH", false);
        if (isShowed) return false;

        //Only a logged-in member is checked further
        MemberManager manager = MemberManager.getInstance();

        // An id of -1 is treated like having no member ticket.
        if (!manager.hasMemberTicket() || manager.getId().intValue() == -1) return false;

        //Show the prompt while the mobile auth is unfinished, otherwise remember it as handled
        MobileAuthStatus status = MobileAuthStatus.getMobileAuthStatus(manager);
        if (status == MobileAuthStatus.AuthNotFinish) {
            return true;
        } else {
            // Any status other than AuthNotFinish stores the flag. Later calls then return at the
            // first check without querying the status.
            sharePreferences.edit().putBoolean("APP_IS_SHOWED_MOBILE_AUTH", true).apply();
            return false;
        }
    }
}
