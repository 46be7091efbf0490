/*
 * Wraps FragmentManager transactions for an activity, all with fade animations, and finds or pops
 * back stack entries by name. addFragment and replaceFragment push an entry named entryName and
 * tag the fragment with the activity class name plus the back stack count. getTopFragmentByName
 * relies on that tag scheme to find the fragment of the top entry. replaceFragmentNoHistory and
 * replaceFragmentOptionalStateLoss leave the back stack untouched. Exceptions in the transaction
 * methods are logged, not thrown.
 */
package com.cysario.fly.app.utility;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teldebex.e7plife.R;

public class FragmentUtils {

    public static void addFragment(FragmentActivity fragmentActivity, int frameId, Fragment fragment, String entryName) {
        try {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Enter and exit animations, then the pair used when this entry is popped.
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                                  R.anim.fade_in, R.anim.fade_out);
            // tag 為 activity 類別名稱加上目前 back stack 數量
            fragmentTransaction.add(frameId, fragment, fragmentActivity.getClass().getName() + Integer.toString(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.addToBackStack(entryName);
            fragmentTransaction.commit();
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    // 已知名稱，取最前面那一個index
    public static int getBackstackIndexByEntryName(FragmentManager fragmentManager, String entryName) {
        // -1 means no match, an empty stack or an error during the scan.
        int entryIndex = -1;
        LogUtils.logIf(false, "==== getBackstackIndexByEntryName ====");

        try {
            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                // Scans from the top down, so the most recent match wins: for entries [A, B, A]
                // and name A, the result is 2.
                for (int i = count - 1; i >= 0; i--) {
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                    LogUtils.logObject("entry[" + i + "]=[" + entry.getName() + "]");

                    // An entry with a null name never matches, and lower entries are still checked.
                    if (entry.getName() != null && entry.getName().equals(entryName)) {
                        entryIndex = i;
                        break;
                    }
                }
            }
            else {
                LogUtils.logIf(false, "count==0");
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

        return entryIndex;
    }

    public static Fragment getTopFragmentByName(FragmentManager fragmentManager, String entryName) {
        try {
            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                // The top entry was added when count-1 entries existed, so entryName must be the
                // activity class name used by the add and replace methods. For example, with 3
                // entries the lookup uses tag name+2. Returns null on an empty stack, when no
                // fragment has the tag, or on error.
                return fragmentManager.findFragmentByTag(entryName + Integer.toString(count-1));
            }
            else {
                LogUtils.logIf(false, "count==0");
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    // 已知名稱，pop到那個位置
    // 成功回傳該entry name
    // 失敗回傳null
    public static String popBackStackTillEntry(FragmentManager fragmentManager, String entryName) {
        // A name that is not on the stack returns null without popping anything.
        int entryIndex = getBackstackIndexByEntryName(fragmentManager, entryName);
        if (entryIndex == -1) {
            LogUtils.logIf(false, "Need to pop till [%s], but index = -1, not in back stack.", entryName);
            return null;
        }

        FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(entryIndex);
        String name = entry.getName();
        LogUtils.logIf(false, "setPageTitleFromBackStackEntry, entryIndex=[%d], entryName=[%s]", entryIndex, name);
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the named entry is popped
        // together with everything above it, and the pop runs immediately. From [A, B, C], popping
        // to B leaves [A].
        fragmentManager.popBackStackImmediate(entry.getId(), 1);

        return name;
    }

    public static void replaceFragment(FragmentActivity fragmentActivity, int frameId, Fragment fragment, String entryName) {
        try {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                                  R.anim.fade_in, R.anim.fade_out);
            // Same tag scheme as addFragment: activity class name plus the back stack count.
            fragmentTransaction.replace(frameId, fragment, fragmentActivity.getClass().getName() + Integer.toString(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.addToBackStack(entryName);
            fragmentTransaction.commit();
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public static void replaceFragmentNoHistory(FragmentActivity fragmentActivity, int frameId, Fragment fragment) {
        try {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                                  R.anim.fade_in, R.anim.fade_out);
            // 不在後台堆疊
            fragmentTransaction.replace(frameId, fragment);
            fragmentTransaction.commit();
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void replaceFragmentOptionalStateLoss(FragmentActivity fragmentActivity,
                                                        int frameId,
                                                        Fragment fragment,
                                                        String tag,
                                                        boolean allowStateLoss) {
        try {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                                  R.anim.fade_in, R.anim.fade_out);
            // The caller's tag is used as is, and no back stack entry is added.
            fragmentTransaction.replace(frameId, fragment, tag);
            if (allowStateLoss) {
                // Allows committing after the activity state is saved, where commit would throw.
                // The change can then be lost if the activity is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
            else {
                fragmentTransaction.commit();
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

    }

}
