/*
 * Lets the user enter one carrier code and returns it to the caller. initContent reads the mode
 * from the intent and fills the field, and the done button checks the code and finishes with the
 * entry. A position of -1 means a new entry; any other position edits the passed entry and is sent
 * back so the caller can replace that item.
 */
package com.cysario.fly.membercenter.setting.naturalevidence;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.teldebex.e7plife.R;

/**
 * Adds or edits a natural-person certificate carrier (two capital letters and fourteen digits).
 * "data_position" other than -1 with "data_to_edit" edits that entry; the result carries the entry
 * under "data_edit_done" and, for an edit, its "data_position". The carriers are kept on the
 * device only, so nothing is sent.
 */
public class NaturalEvidenceEditActivity extends FlyBaseToolbarActivity {
    /**
     * Used with String.matches, so the whole code must fit: "AB12345678901234" passes, while
     * thirteen or fifteen digits fail.
     */
    private static final String CODE_PATTERN = "[A-Z]{2}[0-9]{14}";

    private int position = -1;
    private MemberCenterSettingDTO.NaturalEvidenceDTO dto;

    @Override
    public void initContent(ViewGroup container) {
        position = getIntent().getIntExtra("data_position", -1);
        if (position != -1) {
            dto = (MemberCenterSettingDTO.NaturalEvidenceDTO) getIntent().getSerializableExtra("data_to_edit");
            // An edit without an entry finishes cancelled before any layout is added, since
            // dto.getCode below needs the entry.
            if (dto == null) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
        } else {
            dto = new MemberCenterSettingDTO.NaturalEvidenceDTO();
        }

        FrameLayout parent = (FrameLayout) findViewById(R.id.container);
        parent.addView(View.inflate(this, R.layout.member_center_edit_natural_evidence, null));
        ((EditText) findView(R.id.edit_edit_natural_evidence)).setText(dto.getCode());
        findView(R.id.btn_edit_natural_evidence_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed and upper-cased before the checks, so " ab12345678901234 "
                // is accepted as "AB12345678901234".
                String code = getInputText(R.id.edit_edit_natural_evidence).trim().toUpperCase();
                // The empty check runs first, so an empty field gets its own message rather than
                // the format one.
                if (code.isEmpty()) {
                    showAlertWithTitle(R.string.alert_title_error, R.string.alert_natural_evidence_empty);
                } else if (!code.matches(CODE_PATTERN)) {
                    showAlertWithTitle(R.string.alert_title_error, R.string.alert_natural_evidence_format);
                } else {
                    // The same DTO is updated in place; on an edit it is the entry the caller
                    // passed in, now with the new code.
                    dto.Code = code;
                    Intent data = new Intent();
                    data.putExtra("data_edit_done", dto);
                    if (position != -1) {
                        data.putExtra("data_position", position);
                    }
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.natural_evidence_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like back, which finishes without setResult, so the caller gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
