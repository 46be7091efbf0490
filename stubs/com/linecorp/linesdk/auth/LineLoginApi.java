package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.Scope;

/**
 * Stand-in for the LINE SDK's sign-in (the SDK is not served by any registry). There is no LINE app
 * here: the sign-in screen the intent names does not exist, and every result reads as a cancelled
 * sign-in unless a test has handed one in with {@link #setNextResult(LineLoginResult)}.
 */
public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    private static LineLoginResult nextResult;

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("channel_id", channelId);
        StringBuilder scopes = new StringBuilder();
        for (Scope s : params.getScopes()) scopes.append(scopes.length() == 0 ? "" : " ").append(s.getCode());
        intent.putExtra("scopes", scopes.toString());
        return intent;
    }

    /** The result of the last sign-in: the one a test handed in (used once), else cancelled. */
    public static synchronized LineLoginResult getLoginResultFromIntent(Intent data) {
        LineLoginResult r = nextResult;
        nextResult = null;
        return r != null ? r : LineLoginResult.canceled();
    }

    /** For tests: the result the next sign-in answers with. */
    public static synchronized void setNextResult(LineLoginResult result) {
        nextResult = result;
    }
}
