package com.cysario.fly.facebook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysario.fly.utility.ShareHelper2;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a deal to Facebook: the share screen as ShareHelper2 opens it hands the deal's link to the SDK's share dialog. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareActivityTest {
    @Test
    public void dealShareOpensTheShareDialogWithTheDealsLink() {
        // a phone grants INTERNET at install; the SDK checks it before it opens a web dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper2 sharer = new ShareHelper2(host);
        sharer.prepareDealShare("https://localhost/deal/d-100?cpa=1001", "Ramen set", "Winter sale");
        sharer.shareToFacebook(0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), open.getComponent().getClassName());

        FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class, open).setup().get();
        Intent dialog = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        Bundle args = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        // without the Facebook app the SDK's feed dialog (a web page in its FacebookActivity) posts the link
        assertEquals("feed", args.getString("action"));
        assertEquals("https://localhost/deal/d-100?cpa=1001", args.getBundle("params").getString("link"));
    }
}
