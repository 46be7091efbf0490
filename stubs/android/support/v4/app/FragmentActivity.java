package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old support library's FragmentActivity. Facebook 5.15.3's LoginClient names it
 * (its host screen's type), so the JVM must find the type to verify LoginClient when a Facebook
 * login starts; the served support-fragment's FragmentActivity needs support-compat, whose
 * resources clash with AndroidX core's in the one aapt link. The app's screens are AndroidX
 * activities and never make one of these.
 */
public class FragmentActivity extends Activity {
}
