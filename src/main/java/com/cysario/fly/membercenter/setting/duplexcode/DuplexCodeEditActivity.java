/*
 * Screen that creates or edits one duplex-code entry (a name plus city, town and street address)
 * and hands it back to the caller through the activity result. The caller passes data_position and
 * data_to_edit extras to edit an existing entry, or neither to create one. initContent builds a
 * DuplexCodeEditState from them before the form is built, and the form reads its initial values
 * from that state. When the done button passes validation, the state is written into the DTO,
 * which is returned under data_edit_done together with data_position for edits. The home button
 * goes back through onBackPressed without setting a result.
 */
package com.cysario.fly.membercenter.setting.duplexcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.location.LocationLookup;
import com.cysario.fly.membercenter.MemberAddressView;
import com.cysario.fly.membercenter.model.user.UserAddressDTO;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.teldebex.e7plife.R;

public class DuplexCodeEditActivity extends FlyBaseToolbarActivity {
    /**
     * Stays null until initContent assigns it; showEditForm and setupActionBar both dereference
     * it, so they must run after that.
     */
    private DuplexCodeEditState editState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView("二聯式發票管理");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initContent(ViewGroup parent) {
        if (getIntent() == null || getIntent().getExtras() == null) {
            editState = new DuplexCodeEditState();
        } else {
            // -1 is both the default for a missing extra and the marker for a new entry, so an
            // intent with extras but no position also opens an empty form.
            int pos = getIntent().getIntExtra("data_position", -1);
            if (pos == -1) {
                editState = new DuplexCodeEditState();
            } else {
                MemberCenterSettingDTO.DuplexCodeDTO dto = (MemberCenterSettingDTO.DuplexCodeDTO) getIntent()
                        .getSerializableExtra("data_to_edit");
                // A position without a DTO cannot be edited, so the screen closes at once with
                // RESULT_CANCELED and never builds the form.
                if (dto == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                } else {
                    editState = new DuplexCodeEditState(pos, dto);
                }
            }
        }

        showEditForm();
        setupActionBar();
    }

    private void showEditForm() {
        FrameLayout content = (FrameLayout) findViewById(R.id.container);
        View v = View.inflate(this, R.layout.member_center_edit_duplexcode, null);
        content.addView(v);

        // Fields are prefilled from editState; for a new entry these are all empty strings.
        EditText editName = (EditText) findView(R.id.edit_edit_duplexcode_name);
        editName.setText(editState.name);
        MemberAddressView addressView = (MemberAddressView) findView(R.id.memberAddressView);
        addressView.setCity(editState.city);
        addressView.setTown(editState.town);
        addressView.setAddress(editState.address);

        // The done button copies the current input back into editState before checking it.
        Button donate = (Button) findView(R.id.btn_edit_duplexcode_done);
        donate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    editState.name = getInputText(R.id.edit_edit_duplexcode_name);
                    MemberAddressView addressView = (MemberAddressView) findView(R.id.memberAddressView);
                    editState.city = addressView.getCity();
                    editState.town = addressView.getTown();
                    editState.address = addressView.getAddress();
                    // The name is checked before the address, so only the first missing part is
                    // reported: an empty name together with an empty city shows only the
                    // receiver-empty alert.
                    if (editState.name.length() == 0) {
                        showAlertWithTitle(R.string.alert_title_error, R.string.alert_invoice_receiver_empty);
                    } else if (editState.city.length() == 0 || editState.town.length() == 0 || editState.address.length() == 0) {
                        showAlertWithTitle(R.string.alert_title_error, R.string.alert_invoice_addr_empty);
                    } else {
                        // Validation passed, so the edited values are written into the DTO that is
                        // returned.
                        editState.applyToDto();
                        Intent data = new Intent();
                        data.putExtra("data_edit_done", editState.getDto());
                        // The position extra is added only for edits, so its absence marks a new
                        // entry in the result.
                        if (!editState.isNew()) {
                            data.putExtra("data_position", editState.getPosition());
                        }
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    Toast.makeText(DuplexCodeEditActivity.this, R.string.alert_title_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        String title = "二聯式紙本發票";
        editState.isNew();
        actionBar.setTitle(title);
    }

    /**
     * Carries the form values from the intent to the form and then to the result; position -1
     * means a new entry whose DTO is created fresh.
     */
    private class DuplexCodeEditState {
        public String name = "";
        public String city = "";
        public String town = "";
        public String address = "";
        public int position = -1;
        public MemberCenterSettingDTO.DuplexCodeDTO dto = null;

        DuplexCodeEditState() {
            dto = new MemberCenterSettingDTO.DuplexCodeDTO();
        }

        /**
         * Converts the stored city and township ids to display names through LocationLookup. A
         * failed lookup becomes an empty string, which the done button then reports as a missing
         * address. With no address on the DTO, the three address fields stay empty.
         */
        DuplexCodeEditState(int inPos, MemberCenterSettingDTO.DuplexCodeDTO inDto) {
            position = inPos;
            dto = inDto;
            name = inDto.getName();
            UserAddressDTO address = inDto.getAddress();
            if (address != null) {
                city = LocationLookup.getCityNameById(address.getCityId());
                if (city == null) {
                    city = "";
                }

                town = LocationLookup.getTownshipNameById(address.getTownshipId());
                if (town == null) {
                    town = "";
                }

                this.address = address.getAddressDesc();
            }

        }

        public MemberCenterSettingDTO.DuplexCodeDTO getDto() {
            return this.dto;
        }

        public int getPosition() {
            return this.position;
        }

        public boolean isNew() {
            return this.position == -1;
        }

        /**
         * Copies the name, the city and town names and the street address into the held DTO in
         * place, and returns that same object.
         */
        public MemberCenterSettingDTO.DuplexCodeDTO applyToDto() {
            this.dto.Name = this.name;
            this.dto.Address.update(this.city, this.town, this.address);
            return this.dto;
        }
    }
}
