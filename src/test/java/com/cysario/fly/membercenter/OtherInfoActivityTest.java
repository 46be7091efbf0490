/*
 * Opens OtherInfoActivity and follows two of its rows, each by its position in the row group. The
 * Intent recorded from a tap is used to build the next activity, so its extras decide which page
 * it shows: the restore page's title, or the terms text.
 */
package com.cysario.fly.membercenter;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.setting.SettingOtherActivity;
import com.cysario.fly.setting.SettingRestoreActivity;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "other" list, as the drawer opens it, and its restore-settings page. */
@RunWith(RobolectricTestRunner.class)
public class OtherInfoActivityTest {
    @Test
    public void restoreRowOpensTheRestorePage() {
        // No login or stub server is needed; this list is built without server data.
        OtherInfoActivity a = Robolectric.buildActivity(OtherInfoActivity.class).setup().get();
        ViewGroup rows = a.findViewById(R.id.ll_info_group);
        // The version row must be among the visible texts of the row group.
        assertTrue(MemberCenterTests.texts(rows).contains(a.getString(R.string.other_version)));

        // Row 0 is the restore entry; the assertion on the started class fails if rows are
        // reordered.
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingRestoreActivity.class.getName(), next.getComponent().getClassName());
        // Building the restore activity from the recorded Intent gives it the same extras a real
        // tap would pass.
        SettingRestoreActivity restore = Robolectric.buildActivity(SettingRestoreActivity.class, next).setup().get();
        assertEquals(a.getString(R.string.other_reset), restore.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void termsRowShowsTheTermsOfService() {
        OtherInfoActivity a = Robolectric.buildActivity(OtherInfoActivity.class).setup().get();
        ViewGroup rows = a.findViewById(R.id.ll_info_group);
        // Row 5 opens SettingOtherActivity; which content that page shows depends on the Intent
        // this row sends.
        rows.getChildAt(5).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        SettingOtherActivity page = Robolectric.buildActivity(SettingOtherActivity.class, next).setup().get();
        // The content view must hold exactly the terms-of-service string, which shows the row
        // selected the terms page.
        assertEquals(a.getString(R.string.message_terms_of_service),
                ((TextView) page.findViewById(R.id.txt_setting_other_content)).getText().toString());
    }
}
