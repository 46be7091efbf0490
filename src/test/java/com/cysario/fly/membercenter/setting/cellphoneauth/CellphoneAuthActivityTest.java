/*
 * Checks that the verified-phone page shows the member's number, as returned by the login, in its
 * formatted label, and that its button leads to MobileAuthActivity. The stub server is started,
 * reset and logged into within the single test, since there is no shared setup.
 */
package com.cysario.fly.membercenter.setting.cellphoneauth;

import android.content.Intent;
import android.widget.TextView;

import com.cysario.fly.mobileauth.MobileAuthActivity;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MemberApi;
import stubserver.StubServer;

import static com.cysario.fly.membercenter.MemberCenterTests.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The verified-phone page, as personal management opens it. */
@RunWith(RobolectricTestRunner.class)
public class CellphoneAuthActivityTest {
    @Test
    public void verifiedNumberIsShownAndCanBeChanged() throws Exception {
        StubServer.start();
        MemberApi.reset();
        login("amy@example.com", "abc12345");
        // An explicit Intent is built even though it carries no extras.
        CellphoneAuthActivity a = Robolectric.buildActivity(CellphoneAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CellphoneAuthActivity.class)).setup().get();
        // The label is the format string filled with the member's number, so the comparison uses
        // the same resource and argument.
        assertEquals(a.getString(R.string.msetting_cellphone_auth_phone_name, "0912345678"),
                ((TextView) a.findViewById(R.id.cellphone_auth_cellphone_txt)).getText().toString());

        // The change button starts mobile verification instead of editing the number here.
        a.findViewById(R.id.cellphone_auth_btn).performClick();
        assertEquals(MobileAuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
