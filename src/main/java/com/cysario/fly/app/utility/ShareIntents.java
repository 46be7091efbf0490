/*
 * Builds intents that send a text message to one of two messaging apps, and checks through
 * PackageManager whether a given package is installed. Each intent builder returns null if an
 * exception is caught while the intent is built.
 */
package com.cysario.fly.app.utility;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareIntents {

    /**
     * Pinned with setPackage to the same package that isMessengerInstalled checks, so check that
     * first; starting this intent when the package is absent throws ActivityNotFoundException. The
     * message goes into both the text and subject extras.
     */
    public static Intent createFacebookShareIntent(String message) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, message); // for facebook
            shareIntent.setPackage("com.facebook.orca");

            return shareIntent;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }


    public static Intent createLineShareIntent(String message) {
        try {
            // Java platforms must support UTF-8, so the catch below should not trigger; spaces
            // become '+', and a null message throws NullPointerException, which is not caught.
            String text = URLEncoder.encode(message, "UTF-8");
            Uri uriLine = Uri.parse("http://line.naver.jp/R/msg/text/?" + text);
            // No package is set, so any app that handles this URI, including a browser, may open
            // it.
            Intent shareIntent = new Intent(Intent.ACTION_VIEW, uriLine);

            return shareIntent;
        } catch (UnsupportedEncodingException e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that case yields
     * false after the stack trace is printed.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isMessengerInstalled(PackageManager pm) {
        return isPackageInstalled("com.facebook.orca", pm);
    }

    public static boolean isLineInstalled(PackageManager pm) {
        return isPackageInstalled("jp.naver.line.android", pm);
    }
}
