/*
 * Checks, under Robolectric against the stub server with a member logged in, that each of the
 * three items of the invoice-data menu starts MemberCenterSettingActivity carrying its
 * SettingFragmentEnum under "setting_page_enum". It also checks that the page built from that same
 * intent puts the matching fragment in its container and shows the enum's title on its action bar.
 * One table of links drives a single loop, so every row is checked the same way.
 */
package com.cysario.fly.membercenter.setting.invoicemanagement;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cysario.fly.membercenter.setting.MemberCenterSettingActivity;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;
import com.cysario.fly.membercenter.setting.cellphonecode.CellphoneCodeListFragment;
import com.cysario.fly.membercenter.setting.naturalevidence.NaturalEvidenceFragment;
import com.cysario.fly.membercenter.setting.triplexcode.TriplexCodeFragment;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MemberApi;
import stubserver.MemberCenterApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static com.cysario.fly.membercenter.MemberCenterTests.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invoice-data menu (member centre's invoice item): each link opens its carrier page. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceInfoManagermentActivityTest {

    @Before
    public void setUp() throws Exception {
        // The stub server is started and both stub APIs are reset before the login, so the login
        // always runs against the stub's starting data.
        StubServer.start();
        MemberApi.reset();
        MemberCenterApi.reset();
        login("amy@example.com", "abc12345");
    }

    @Test
    public void eachLinkOpensItsCarrierPage() throws Exception {
        InvoiceInfoManagermentActivity menu = Robolectric.buildActivity(InvoiceInfoManagermentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvoiceInfoManagermentActivity.class)).setup().get();
        // Each row holds a view id, the enum the intent must carry and the fragment class the
        // settings page must show. The loop casts by position, so a new menu item needs a row in
        // this same order.
        Object[][] links = {{R.id.triplexcode_item, SettingFragmentEnum.TriplexCodeManagement, TriplexCodeFragment.class},
                {R.id.natural_evidence_item, SettingFragmentEnum.NaturalEvidenceChoose, NaturalEvidenceFragment.class},
                {R.id.cellphone_code_item, SettingFragmentEnum.CellphoneCodeChoose, CellphoneCodeListFragment.class}};
        for (Object[] link : links) {
            menu.findViewById((Integer) link[0]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue of started
            // activities, so each pass reads the one its own click started.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(MemberCenterSettingActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(link[1], next.getSerializableExtra("setting_page_enum"));

            // The page is built from the captured intent itself, so it receives exactly the extras
            // the menu sent.
            MemberCenterSettingActivity page = Robolectric.buildActivity(MemberCenterSettingActivity.class, next).setup().get();
            // settle is given the condition that the container holds a fragment, so the lookup
            // below does not run before the fragment is attached.
            settle(() -> page.getSupportFragmentManager().findFragmentById(R.id.container) != null);
            Fragment shown = page.getSupportFragmentManager().findFragmentById(R.id.container);
            // The shown fragment's string form is the failure message, so a failure names what
            // appeared instead.
            assertTrue(String.valueOf(shown), ((Class<?>) link[2]).isInstance(shown));
            assertEquals(((SettingFragmentEnum) link[1]).getTitle(), page.getSupportActionBar().getTitle().toString());
        }
    }
}
