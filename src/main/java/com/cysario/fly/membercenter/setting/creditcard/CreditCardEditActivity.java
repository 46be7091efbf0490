/*
 * Wires the card form's fields to the presenter and carries out what the presenter asks through
 * the view methods below. Watchers forward a field only once it is complete enough: the number on
 * every change, with a bank lookup from six digits on, and month and year at two characters. Card
 * scanning goes through card.io as an activity result. Submit starts disabled and only the
 * presenter turns it on.
 */
package com.cysario.fly.membercenter.setting.creditcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.teldebex.e7plife.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Adds a credit card, or edits the one whose guid comes in "data_creditcard_guid" (only its tail
 * is known; a new number replaces it). "accept_not_agree" is set when checkout opened the card
 * list to choose: a new card may then be used once without storing it. The result carries the
 * card under "data_edit_done". The work is CreditCardPresenterImpl's.
 */
public class CreditCardEditActivity extends FlyBaseToolbarActivity implements CreditCardEditView {
    /**
     * Request code for the card.io scan, checked in onActivityResult so other results are ignored.
     */
    private static final int REQUEST_SCAN = 201;

    private CreditCardPresenter presenter;
    private EditText numberEdit;
    private EditText monthEdit;
    private EditText yearEdit;
    private EditText nameEdit;
    private CheckBox agreeCheck;
    private Button scanButton;
    private Button submitButton;

    @Override
    public void initContent(ViewGroup container) {
        FrameLayout parent = (FrameLayout) findViewById(R.id.container);
        parent.addView(View.inflate(this, R.layout.member_center_edit_credit_card, null));

        String guid = getIntent().getStringExtra("data_creditcard_guid");
        // isEdit: a number is typed in (a new card); otherwise the stored card of the guid is edited.
        presenter = new CreditCardPresenterImpl(guid == null, getIntent().getBooleanExtra("accept_not_agree", false), this);

        numberEdit = (EditText) findView(R.id.et_creditcard_number);
        monthEdit = (EditText) findView(R.id.et_creditcard_month);
        yearEdit = (EditText) findView(R.id.et_creditcard_year);
        nameEdit = (EditText) findView(R.id.et_creditcard_name);
        agreeCheck = (CheckBox) findView(R.id.cb_creditcard_agree);
        scanButton = (Button) findView(R.id.btn_creditcard_scan);
        submitButton = (Button) findView(R.id.btn_creditcard_done);

        // The formatter is added first, so the next watcher sees grouped text. That watcher strips
        // the spaces, and the masking X, again.
        numberEdit.addTextChangedListener(new CardNumberTextWatcher());
        numberEdit.addTextChangedListener(new AfterChange() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "4111 11" gives "411111": six digits, so the bank lookup
                // starts, and it is asked again at each further digit.
                String digits = s.toString().replaceAll("[^0-9]", "");
                presenter.onCardNumberChanged(digits);
                if (digits.length() >= 6) {
                    presenter.onBankCodeEntered(digits);
                }
            }
        });
        monthEdit.addTextChangedListener(new AfterChange() {
            @Override
            public void afterTextChanged(Editable s) {
                // The presenter pads the month itself ("7" -> "07").
                if (s.length() == 2) {
                    // For example, "07" is parsed to 7 and sent as "7". A single digit sends
                    // nothing until a second one is typed.
                    presenter.onExpiryMonthChanged(String.valueOf(Integer.parseInt(s.toString())));
                }
            }
        });
        yearEdit.addTextChangedListener(new AfterChange() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 2) {
                    // The year goes on as typed, two characters.
                    presenter.onExpiryYearChanged(s.toString());
                }
            }
        });
        numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Every time the number field gains focus the presenter is told to reset the form,
                // not only the first time.
                if (hasFocus) {
                    presenter.onCardFormReset();
                }
            }
        });
        agreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter's agreed flag follows the box on each click.
                presenter.setAgreed(agreeCheck.isChecked());
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CreditCardEditActivity.this, CardIOActivity.class), REQUEST_SCAN);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSubmit(nameEdit.getText().toString().trim());
            }
        });
        // Submit starts off until the presenter enables it.
        setSubmitEnabled(false);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(guid == null ? R.string.creditcard_add_title : R.string.creditcard_edit_title));

        if (guid != null) {
            // Only in edit mode: onResult is called with an empty message first, then the stored
            // card for the guid is loaded.
            onResult("", false);
            presenter.loadCardById(guid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        // A scan result parcel means a card was read. Anything else, including a cancelled scan
        // with no data, counts as dismissed.
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            presenter.onCardScanned((CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT));
        } else {
            presenter.onScanDismissed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // presenter is null if initContent never ran, so the check keeps teardown from failing.
        if (presenter != null) {
            presenter.onComplete();
        }
        super.onDestroy();
    }

    @Override
    public void clearForm() {
        numberEdit.setText("");
        monthEdit.setText("");
        yearEdit.setText("");
        nameEdit.setText("");
    }

    @Override
    public void finishWithResult(int resultCode, MemberCenterSettingDTO.CreditCardDTO creditCard) {
        Intent data = new Intent();
        // The presenter picks the result code; the caller reads the card from this extra.
        data.putExtra("data_edit_done", creditCard);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void focusNextField() {
        yearEdit.requestFocus();
    }

    @Override
    public void hideScanner() {
        scanButton.setVisibility(View.GONE);
    }

    @Override
    public void setBankName(String bankName) {
        // The bank found from the first six digits goes into the name field, which submit then
        // reads.
        nameEdit.setText(bankName);
    }

    @Override
    public void setCardNumber(String cardNumber) {
        numberEdit.setText(cardNumber);
    }

    @Override
    public void setCardScanVisible(boolean visible) {
        scanButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        // Turns both expiry fields on or off together.
        yearEdit.setEnabled(enabled);
        monthEdit.setEnabled(enabled);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    @Override
    public void setValidDate(String month, String year) {
        // Text is set only when it differs, because setText fires the month and year watchers and
        // would call the presenter again with the same value.
        if (month != null && !month.equals(monthEdit.getText().toString())) {
            monthEdit.setText(month);
        }
        if (year != null && !year.equals(yearEdit.getText().toString())) {
            yearEdit.setText(year);
        }
    }

    @Override
    public void showCardInput() {
        // Only re-enables the number field; nothing is cleared.
        numberEdit.setEnabled(true);
    }

    @Override
    public void showError(String message) {
        // Errors appear as an alert under the error title.
        showAlertTitled(getString(R.string.alert_title_error), message);
    }

    /** A TextWatcher that only hears the end of a change. */
    private abstract static class AfterChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
