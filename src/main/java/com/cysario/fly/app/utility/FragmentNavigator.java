package com.cysario.fly.app.utility;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * FragmentUtils under the names the screens call it by: with an entry name the fragment goes on
 * the back stack under it (add... adds it over the current one, the others replace it); without
 * one it replaces the container's fragment and is not kept on the back stack.
 */
public class FragmentNavigator extends FragmentUtils {

    public static void add(FragmentActivity activity, int containerId, Fragment fragment, String entryName) {
        addFragment(activity, containerId, fragment, entryName);
    }

    public static void replace(FragmentActivity activity, int containerId, Fragment fragment, String entryName) {
        replaceFragment(activity, containerId, fragment, entryName);
    }

    public static void navigate(FragmentActivity activity, int containerId, Fragment fragment, String entryName) {
        replaceFragment(activity, containerId, fragment, entryName);
    }

    public static void navigateTo(FragmentActivity activity, int containerId, Fragment fragment, String entryName) {
        replaceFragment(activity, containerId, fragment, entryName);
    }

    public static void show(FragmentActivity activity, int containerId, Fragment fragment, String entryName) {
        replaceFragment(activity, containerId, fragment, entryName);
    }

    public static void showFragment(FragmentActivity activity, int containerId, Fragment fragment, String entryName) {
        replaceFragment(activity, containerId, fragment, entryName);
    }

    public static void navigateTo(FragmentActivity activity, int containerId, Fragment fragment) {
        replaceFragmentNoHistory(activity, containerId, fragment);
    }

    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        replaceFragmentNoHistory(activity, containerId, fragment);
    }

    public static void showInContainer(FragmentActivity activity, int containerId, Fragment fragment) {
        replaceFragmentNoHistory(activity, containerId, fragment);
    }
}
