package com.cysario.fly.membercenter;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;
import android.widget.TextView;

import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.fcm.FcmRegisterService;
import com.cysario.fly.member.login.LoginActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MemberApi;
import stubserver.MemberCenterApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member centre as the drawer opens it: the member's cash from the server. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        MemberCenterApi.reset();
    }

    @Test
    public void memberSeesBonusShoppingMoneyAndUsableCodes() throws Exception {
        MemberCenterTests.login("amy@example.com", "abc12345");
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        TextView codes = a.findViewById(R.id.txt_member_cash);
        settle(() -> "2".equals(codes.getText().toString()));
        assertEquals("2", codes.getText().toString());
        assertEquals("120", ((TextView) a.findViewById(R.id.txt_member_center_17life_bouns)).getText().toString());
        assertEquals("300", ((TextView) a.findViewById(R.id.txt_member_center_17life_shopping_bouns)).getText().toString());
    }

    @Test
    public void pushChannelAndSwitchAreKept() throws Exception {
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        a.findViewById(R.id.boxToChannel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ToggleButton push = a.findViewById(R.id.tb_subscription);
        assertTrue(push.isChecked());

        shadowOf(a.getApplication()).clearStartedServices();
        push.performClick();
        assertFalse(FcmPreferences.isFcmEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.rl_channel).getVisibility());
        Intent register = shadowOf(a).getNextStartedService();
        assertEquals(FcmRegisterService.class.getName(), register.getComponent().getClassName());
    }

    @Test
    public void guestAskingForTheQrCodeIsSentToLogin() throws Exception {
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        a.findViewById(R.id.boxToQrcode).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
