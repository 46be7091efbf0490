/*
 * Drives the member-details edit screen against the stub server. Setup logs a member in, builds
 * the activity and waits until the first-name field has been filled from the server. The tests
 * then edit fields, press done and read back the stub's stored member record. One test saves a
 * changed first name and expects RESULT_OK; the other checks that an empty name and a malformed
 * mobile each raise a dialog and leave the stored name unchanged.
 */
package com.cysario.fly.membercenter.setting.memberdetail;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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

import static com.cysario.fly.member.MemberTests.dialogMessage;
import static com.cysario.fly.member.MemberTests.settle;
import static com.cysario.fly.membercenter.MemberCenterTests.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The member's own details, as MemberCenterSettingActivity opens them for SelfManagement. */
@RunWith(RobolectricTestRunner.class)
public class MemberDetailEditActivityTest {
    private MemberDetailEditActivity a;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        MemberCenterApi.reset();
        login("amy@example.com", "abc12345");
        a = Robolectric.buildActivity(MemberDetailEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberDetailEditActivity.class)).setup().get();
        // The first-name field is non-empty only once the loaded details reach the form, so
        // waiting on it keeps the tests from reading or editing a blank form.
        settle(() -> field(R.id.edit_edit_member_firstname).length() > 0);
    }

    /**
     * Reads the text of an EditText by id. An id that is not an EditText would throw
     * ClassCastException.
     */
    private String field(int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void loadedDetailsAreSavedWithTheChange() throws Exception {
        assertEquals("Lin", field(R.id.edit_edit_member_lastname));
        assertEquals("0912345678", field(R.id.edit_edit_member_mobile));

        type(R.id.edit_edit_member_firstname, "Amelia");
        a.findViewById(R.id.btn_edit_member_done).performClick();
        settle(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The stored record is read back from the stub, so the assertion proves the change reached
        // the server and not only the form.
        assertEquals("Amelia", MemberApi.member("amy@example.com").get("FirstName").getAsString());
    }

    @Test
    public void emptyNameAndBadMobileAreNotSaved() throws Exception {
        type(R.id.edit_edit_member_firstname, "");
        a.findViewById(R.id.btn_edit_member_done).performClick();
        // The empty-name message is asserted without settling, so it must appear at once on the
        // click.
        assertEquals(a.getString(R.string.alert_receiver_name_empty), dialogMessage());

        type(R.id.edit_edit_member_firstname, "Amelia");
        type(R.id.edit_edit_member_mobile, "12345");
        a.findViewById(R.id.btn_edit_member_done).performClick();
        // The mobile-format message is awaited with settle before it is asserted. The stored first
        // name still being "Amy" afterwards shows that neither rejected attempt was saved.
        settle(() -> "手機號碼格式有誤".equals(dialogMessage()));
        assertEquals("手機號碼格式有誤", dialogMessage());
        assertFalse(a.isFinishing());
        assertEquals("Amy", MemberApi.member("amy@example.com").get("FirstName").getAsString());
    }
}
