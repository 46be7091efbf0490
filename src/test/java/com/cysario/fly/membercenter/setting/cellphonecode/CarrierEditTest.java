/*
 * Tests the add screens for invoice carriers: a phone barcode checked locally and by the server,
 * and a natural-person certificate checked only on the device. Each edit activity is built from an
 * explicit Intent and returns its DTO under "data_edit_done". Server state is read back from the
 * stub's member record under id 1001, the member that setUp logs in.
 */
package com.cysario.fly.membercenter.setting.cellphonecode;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.cysario.fly.membercenter.setting.naturalevidence.NaturalEvidenceEditActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invoice carriers, as MemberCenterSettingActivity opens their add screens. */
@RunWith(RobolectricTestRunner.class)
public class CarrierEditTest {
    /**
     * Each test starts from the stub server's stored carriers for the logged-in member, so an
     * earlier test's saved barcode does not leak in.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        MemberCenterApi.reset();
        login("amy@example.com", "abc12345");
    }

    /**
     * The barcode field is filled from the server after setup, so the page is returned only once
     * it has text.
     */
    private CellphoneCodeEditActivity cellphone() throws InterruptedException {
        CellphoneCodeEditActivity a = Robolectric.buildActivity(CellphoneCodeEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CellphoneCodeEditActivity.class)).setup().get();
        EditText code = a.findViewById(R.id.edit_edit_cellphone_code);
        settle(() -> code.length() > 0);
        return a;
    }

    private void save(CellphoneCodeEditActivity a, String code) {
        ((EditText) a.findViewById(R.id.edit_edit_cellphone_code)).setText(code);
        a.findViewById(R.id.btn_edit_cellphone_code_done).performClick();
    }

    @Test
    public void phoneBarcodeFromTheServerIsReplaced() throws Exception {
        CellphoneCodeEditActivity a = cellphone();
        // The server's stored barcode is shown before any edit.
        assertEquals("/ABC+123", ((EditText) a.findViewById(R.id.edit_edit_cellphone_code)).getText().toString());
        save(a, "/XYZ-789");
        settle(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        MemberCenterSettingDTO.CellphoneCodeDTO done = (MemberCenterSettingDTO.CellphoneCodeDTO)
                shadowOf(a).getResultIntent().getSerializableExtra("data_edit_done");
        assertEquals("/XYZ-789", done.getCode());
        // The new barcode is stored server-side under key "2" of the member's carriers object.
        assertEquals("/XYZ-789", MemberCenterApi.memberData(1001).getAsJsonObject("carriers").get("2").getAsString());
    }

    @Test
    public void malformedOrUnknownBarcodesAreRefused() throws Exception {
        CellphoneCodeEditActivity a = cellphone();
        // "/AB" is too short and fails locally, so the dialog is there at once with no wait.
        save(a, "/AB");
        assertEquals(a.getString(R.string.alert_phone_inputerror), dialogMessage());
        // "/0000000" passes the local format and reaches the server, whose refusal arrives
        // asynchronously.
        save(a, "/0000000");
        settle(() -> "載具條碼不存在".equals(dialogMessage()));
        assertEquals("載具條碼不存在", dialogMessage());
        assertFalse(a.isFinishing());
        // After both refusals the server still holds the original barcode.
        assertEquals("/ABC+123", MemberCenterApi.memberData(1001).getAsJsonObject("carriers").get("2").getAsString());
    }

    @Test
    public void editWithoutTheBarcodeIsCancelled() {
        // Position 0 is given but no barcode data, so the page cancels and closes at setup.
        CellphoneCodeEditActivity a = Robolectric.buildActivity(CellphoneCodeEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CellphoneCodeEditActivity.class).putExtra("data_position", 0)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void naturalPersonCertificateNeedsTwoLettersAndFourteenDigits() {
        NaturalEvidenceEditActivity a = Robolectric.buildActivity(NaturalEvidenceEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaturalEvidenceEditActivity.class)).setup().get();
        EditText code = a.findViewById(R.id.edit_edit_natural_evidence);
        // "A1234" has too few characters for the certificate rule.
        code.setText("A1234");
        a.findViewById(R.id.btn_edit_natural_evidence_done).performClick();
        assertEquals(a.getString(R.string.alert_natural_evidence_format), dialogMessage());
        // Two letters then fourteen digits, sixteen characters in all; lowercase input is accepted
        // and returned uppercased, "ab…" becoming "AB…".
        code.setText("ab12345678901234");
        a.findViewById(R.id.btn_edit_natural_evidence_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        MemberCenterSettingDTO.NaturalEvidenceDTO done = (MemberCenterSettingDTO.NaturalEvidenceDTO)
                shadowOf(a).getResultIntent().getSerializableExtra("data_edit_done");
        assertEquals("AB12345678901234", done.getCode());
    }
}
