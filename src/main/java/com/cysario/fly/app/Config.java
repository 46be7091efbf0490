package com.cysario.fly.app;

import com.teldebex.e7plife.R;

/**
 * The fields are read once, when the class loads, through FlyApp.getInstance(), so Config must not
 * be touched before FlyApp.onCreate sets the instance.
 */
public class Config {

    // Insert token into "strings.xml"
    private static final String oauthToken = FlyApp.getInstance().getString(R.string.oauth_token);

    private static final String appHost = FlyApp.getInstance().getString(R.string.app_host);

    public static final String lineChannelId = FlyApp.getInstance().getString(R.string.line_channel_id);

    public static String getAppHost() {
        return appHost;
    }

    public static String getOauthToken(){ return oauthToken; }

    /** The PayEasy member site, where a PayEasy password is reset (LoginPez); served from the app's host. */
    public static android.net.Uri getPezUri() {
        return android.net.Uri.parse("https://" + appHost + "/");
    }

    public enum ListDisplayMode {
        Large,
        Small,
    }

    /** How the deal lists show their rows (the lists' grid/line action); Large until switched. */
    private static ListDisplayMode listDisplayMode = ListDisplayMode.Large;

    public static ListDisplayMode getListDisplayMode() { return listDisplayMode; }

    public static void setListDisplayMode(ListDisplayMode mode) { listDisplayMode = mode; }
}
