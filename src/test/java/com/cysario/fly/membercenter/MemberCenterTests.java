/*
 * Shared helpers for the member-centre tests: logging a member in through the app's real account
 * service, and reading the visible texts of a view tree. login fills the MemberManager session
 * used by every screen built after it, so it must run before an activity is set up. texts flattens
 * any view or adapter row into a list of strings, in the order the views appear in the tree, for
 * contains checks.
 */
package com.cysario.fly.membercenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.session.MemberManager;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the member-centre tests: a member logs in through the app's own login call. */
public final class MemberCenterTests {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private MemberCenterTests() {
    }

    /**
     * Sends the contact-login request with an empty first argument, blocks until it answers, and
     * hands the reply's data to MemberManager, just as a real login does. A failed request
     * surfaces as an exception from blockingGet in the calling test.
     */
    public static void login(String account, String password) {
        MemberManager.getInstance().processLoginData(ServiceRegistry.getInstance().accountService
                .contactLogin("", account, password).blockingGet().body().getData());
    }

    /** Every text a shown TextView holds, in layout order. */
    public static List<String> texts(View root) {
        // An empty list comes back when the root itself is not visible.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // INVISIBLE and GONE views are both skipped along with their whole subtree, so hidden text
        // never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text add nothing, so the list holds no blank entries.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            // Depth-first and parent before children: a TextView's own text comes before anything
            // nested under it, and siblings keep their child order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
