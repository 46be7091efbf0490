/*
 * Wraps the Facebook SDK login in one lazily created instance that remembers the caller's
 * LoginCallback and the last access token. login stores the callback and starts the SDK flow. The
 * result comes back only when the host activity forwards onActivityResult, which the
 * CallbackManager routes to loginCallback. That callback hands the token to the waiting caller
 * once and then clears it. requestEmail builds its Graph request from the stored token, so it
 * depends on an earlier successful login.
 */
package com.cysario.fly.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

public class FacebookLoginManager implements FacebookLogin {

    private static FacebookLoginManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FacebookLoginManager getInstance() {
        if (null == instance) {
            instance = new FacebookLoginManager();
        }
        return instance;
    }

    /**
     * These read permissions are requested at login; the email permission is what lets the Graph
     * response in requestEmail include an email field.
     */
    private static final Collection<String> PERMISSIONS = Arrays.asList("public_profile", "email");

    /**
     * Only a successful login sets this; it stays null until then.
     */
    private AccessToken accessToken;

    FacebookLoginManager() {
        // Field initializers run before this body, so callbackManager and loginCallback are
        // already set when they are registered here.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
    }

    /**
     * Only one caller waits at a time. A second login before the first result replaces it, and
     * each outcome clears it so that the caller is notified once.
     */
    private FacebookLogin.LoginCallback pendingCallback;
    public CallbackManager callbackManager = CallbackManager.Factory.create();
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            accessToken = loginResult.getAccessToken();
            LogUtils.logObject("access token got.");
            LogUtils.logObject("mAccessToken.getToken():" + accessToken.getToken());
            if (pendingCallback != null) {
                pendingCallback.onSuccess(accessToken.getToken());
                pendingCallback = null;
            }
        }

        @Override
        public void onCancel() {
            LogUtils.logObject("CANCEL");
            if (null != pendingCallback) {
                pendingCallback.onCancel();
                pendingCallback = null;
            }
        }

        @Override
        public void onError(FacebookException exception) {
            FlyApp.showToast("很抱歉Facebook登入發生問題, 請重新嘗試.");
            LogUtils.logException(exception);

            if (null != pendingCallback) {
                pendingCallback.onError();
                pendingCallback = null;
            }

            // After an error the SDK session is also logged out, so the next login starts from a
            // logged-out state.
            logout();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(final Activity activity, LoginCallback callback) {
        LogUtils.logObject("startFBLogin");
        // The callback is stored before the flow starts so that whichever outcome arrives later
        // finds it.
        pendingCallback = callback;
        LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
    }

    @Override
    public void requestEmail(final ProfileCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    if (null != callback) {
                        boolean failure = true;
                        if (object != null) {
                            // An absent email field yields the empty default, which is handled the
                            // same way as a null object and ends in onFailure.
                            String email = object.optString("email", "");
                            if (!email.isEmpty()) {
                                callback.onEmailReceived(email);
                                failure = false;
                            }
                        }

                        if (failure) {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions thrown from the caller's callback are logged here and not passed
                    // on.
                    LogUtils.logException(e);
                }
            }

        });

        Bundle parameters = new Bundle();
        // Asks the Graph me request for these fields, though only email is read from the result.
        parameters.putString("fields", "id,name,link,email");
        request.setParameters(parameters);
        // Runs in the background and delivers the result to onCompleted. With a null callback,
        // nothing is reported.
        request.executeAsync();
    }

    @Override
    public void logout() {
        LogUtils.logObject("startFBLogout");
        LoginManager.getInstance().logOut();
    }

    @Override
    protected void finalize() throws Throwable {
        callbackManager = null;
        loginCallback = null;
        super.finalize();
    }
}
