package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment (not served on Maven Central). Facebook 5.15.3's
 * ShareDialog still names it in a constructor overload, so javac needs the type to pick
 * ShareDialog(Activity); the app itself uses AndroidX fragments and never makes one of these.
 */
public class Fragment {
}
