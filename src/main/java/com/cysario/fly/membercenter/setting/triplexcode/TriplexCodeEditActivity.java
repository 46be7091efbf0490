/*
 * Screen for adding a new triplex code or editing an existing one, returned to the caller as an
 * activity result. initContent picks the mode from the intent. With no extras, or no
 * data_position, it starts an empty draft. Otherwise it wraps data_to_edit and its position in a
 * draft, or cancels and finishes when that DTO is missing. It then fills the form and sets the
 * action bar title from that draft. The done button reads the form into the draft and checks the
 * fields in order. It commits to the DTO only when every check passes, then returns the DTO and,
 * for edits, its position with RESULT_OK.
 */
package com.cysario.fly.membercenter.setting.triplexcode;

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
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.MemberAddressView;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.teldebex.e7plife.R;

public class TriplexCodeEditActivity extends FlyBaseToolbarActivity {

	/**
	 * Set in initContent before setupForm and setupActionBar read it; the done handler also
	 * depends on it.
	 */
	private TriplexCodeDraft draft = null;

    // Form values of a triplex code; position is -1 when a new one is being added
    private class TriplexCodeDraft {

        public int position = -1;
        /**
         * The DTO that commitToDto writes into: a fresh one for a new entry, or the one received
         * in the intent for an edit.
         */
        public MemberCenterSettingDTO.TriplexCodeDTO original = null;

        public String title = "";
        public String serial = "";
        public String name = "";
        public String city = "";
        public String township = "";
        public String address = "";

        /**
         * Every text field starts as an empty string, so the form opens blank.
         */
        TriplexCodeDraft() {

            this.original = new MemberCenterSettingDTO.TriplexCodeDTO();
        }

        TriplexCodeDraft(int position, MemberCenterSettingDTO.TriplexCodeDTO dto) {

            this.position = position;
            this.original = dto;

            this.title = dto.getTitle();
            this.serial = original.getSerial();
            this.name = original.getName();

            // Without an address, city, township and address keep their empty defaults.
            if (dto.getAddress() != null) {
                this.city = original.getAddress().getCityName();
                this.township = original.getAddress().getTownshipName();
                this.address = original.getAddress().getAddressDesc();
            }
        }

        public MemberCenterSettingDTO.TriplexCodeDTO getDto() {
            return this.original;
        }

        public int getPosition() {
            return this.position;
        }

        public boolean isNew() {
            return this.position == -1;
        }

        /**
         * Copies the form values onto original's public fields and updates its address, then
         * returns that same object. original.Address is dereferenced, so it must not be null.
         */
        public MemberCenterSettingDTO.TriplexCodeDTO commitToDto() {

            this.original.Title = this.title;
            this.original.Serial = this.serial;
            this.original.Name = this.name;
            this.original.Address.update(this.city, this.township, this.address);
            return this.original;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				// The toolbar up arrow behaves like the back button and sets no result.
				super.onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The title depends on whether the draft is new, so draft must already be set.
		actionBar.setTitle(this.draft.isNew() ? "新增統一編號資訊" : "編輯統一編號資訊");
	}

	private void onDoneClicked() {

		try {

			draft.title = getInputText(R.id.edit_edit_triplexcode_title).trim();
			// The serial is trimmed and converted with toHalfWidth before validation, and the
			// converted text is what gets stored.
			draft.serial = FlyTextUtils.toHalfWidth(getInputText(R.id.edit_edit_triplexcode_serial).trim());
			draft.name = getInputText(R.id.edit_edit_triplexcode_name).trim();

			// The three address parts come from the address view's own getters, not from edit
			// texts.
			MemberAddressView addrView = (MemberAddressView) findView(R.id.memberAddressView);
			draft.city = addrView.getCity();
			draft.township = addrView.getTown();
			draft.address = addrView.getAddress();

			// Checks run in order and the first failure shows its alert and returns. Draft fields
			// already read keep the new values, but the DTO is left untouched.
			if (draft.title.length() == 0) {

				this.showAlertWithTitle(R.string.alert_title_error, R.string.alert_invoice_title_empty);
				return;
			}
			if (!FlyTextUtils.isValidBusinessId(draft.serial)) {

				this.showAlertWithTitle(R.string.alert_title_error, R.string.alert_invoice_unifyid_empty);
				return;
			}
			if (draft.name.length() == 0) {

				this.showAlertWithTitle(R.string.alert_title_error, R.string.alert_invoice_receiver_empty);
				return;
			}
			// Any one of the three address parts being empty fails this check.
			if (draft.city.length() == 0 || draft.township.length() == 0 || draft.address.length() == 0) {

				this.showAlertWithTitle(R.string.alert_title_error, R.string.alert_invoice_addr_empty);
				return;
			}

			// Reached only when all four checks pass; this is the only place the DTO is changed.
			this.draft.commitToDto();

			Toast.makeText(this, R.string.alert_add_triplex_code_success, Toast.LENGTH_SHORT).show();

			Intent data = new Intent();
            // Sent as a Serializable extra, so the receiving activity gets a deserialized copy.
            data.putExtra("data_edit_done", this.draft.getDto());

			// Only edits carry data_position, so the caller can tell an add from an edit by
			// whether it is present.
			if (!this.draft.isNew()) {
                data.putExtra("data_position", this.draft.getPosition());
            }

			setResult(RESULT_OK, data);
			finish();

		} catch (Exception ex) {
            LogUtils.logException(ex);
            Toast.makeText(this, R.string.alert_title_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void setupForm() {

		FrameLayout container = (FrameLayout) findViewById(R.id.container);

        // Inflated without a parent and then added to the container, which is why the field
        // lookups below come after addView.
        View content = View.inflate(this, R.layout.member_center_edit_triplexcode, null);

        container.addView(content);

		EditText titleView = (EditText) findView(R.id.edit_edit_triplexcode_title);
		EditText serialView = (EditText) findView(R.id.edit_edit_triplexcode_serial);
		EditText nameView = (EditText) findView(R.id.edit_edit_triplexcode_name);
		MemberAddressView addressView = (MemberAddressView) findView(R.id.memberAddressView);

		titleView.setText(this.draft.title);
		serialView.setText(this.draft.serial);
		nameView.setText(this.draft.name);
		addressView.setCity(this.draft.city);
		addressView.setTown(this.draft.township);
		addressView.setAddress(this.draft.address);

		Button button = (Button) findView(R.id.btn_edit_triplexcode_done);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                TriplexCodeEditActivity.this.onDoneClicked();
			}
		});
	}

    @Override
    public void initContent(ViewGroup view) {

        // A missing intent or missing extras means adding a new entry.
        if (getIntent() == null || getIntent().getExtras() == null) {

            AnalyticsTracker.sendAppView("新增三聯式統一編號管理");
            this.draft = new TriplexCodeDraft();

        } else {

            // A missing position defaults to -1, which is also treated as adding.
            int position = getIntent().getIntExtra("data_position", -1);

            if (position == -1) {

                AnalyticsTracker.sendAppView("新增三聯式統一編號管理");
                this.draft = new TriplexCodeDraft();

            } else {

                AnalyticsTracker.sendAppView("編輯三聯式統一編號管理");

                MemberCenterSettingDTO.TriplexCodeDTO dto = (MemberCenterSettingDTO.TriplexCodeDTO)getIntent().getSerializableExtra("data_to_edit");

                // An edit request without a DTO cannot fill the form. Returning here skips
                // setupForm and setupActionBar, which would otherwise read a null draft.
                if (dto == null) {

                    setResult(RESULT_CANCELED);
                    finish();
                    return;

                } else {

                    this.draft = new TriplexCodeDraft(position, dto);
                }
            }
        }

        setupForm();
        setupActionBar();
    }
}
