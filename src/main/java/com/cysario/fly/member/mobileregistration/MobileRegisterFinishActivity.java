/*
 * Inflates the finish layout into the toolbar activity's container and hands every user action to
 * the presenter. The presenter answers through the callbacks below: the city list and chosen city,
 * the picker's enabled state, loading, and errors. The chosen city is held here in selectedCity
 * and is sent on confirm with the trimmed name and e-mail fields. Both the up arrow and back run
 * finishPage, so the broadcasts go out however the page is left.
 */
package com.cysario.fly.member.mobileregistration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.location.ui.CityAdapter;
import com.cysario.fly.member.mobileregistration.presenter.RegisterFormPresenter;
import com.cysario.fly.member.mobileregistration.presenter.RegisterFormView;
import com.teldebex.e7plife.R;

import java.util.List;

/**
 * Last step of the mobile sign-up: the new member's name, e-mail and city, saved through
 * RegisterFormPresenter. Opened by SetPasswordActivity once the password is set. When the page
 * closes it tells the login screens (LoginActivity, BindingCheckActivity, MobileRegisterActivity,
 * the member centre) to close or refresh, with from_activity set to this class.
 */
public class MobileRegisterFinishActivity extends FlyBaseToolbarActivity implements CitySelectView {
    private RegisterFormView presenter;
    private EditText firstNameInput, lastNameInput, emailInput;
    private TextView cityView, errorMessageView;
    private ListView cityList;
    private CityAdapter cityAdapter;
    private CityDTO selectedCity;
    private ProgressDialog progressDialog;

    @Override
    public void initContent(ViewGroup container) {
        FrameLayout frameLayout = (FrameLayout) container.findViewById(R.id.container);
        frameLayout.addView(View.inflate(this, R.layout.login_mobile_sign_up_finish_layout, null));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.login_congratulations));
        }

        firstNameInput = (EditText) findViewById(R.id.et_register_finish_first_name);
        lastNameInput = (EditText) findViewById(R.id.et_register_finish_last_name);
        emailInput = (EditText) findViewById(R.id.et_register_finish_email);
        cityView = (TextView) findViewById(R.id.tv_register_finish_city);
        errorMessageView = (TextView) findViewById(R.id.tv_register_finish_error_msg);
        cityList = (ListView) findViewById(R.id.lv_register_finish_city);
        Button confirmButton = (Button) findViewById(R.id.btn_confirm_to_send);

        presenter = new RegisterFormPresenter(this);
        cityAdapter = new CityAdapter(this);
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter records the tapped row and hands back its city. The presenter is
                // told of it, then onToggleLocation is called, the same call the city text makes.
                cityAdapter.setSelectedIndex(position);
                selectedCity = cityAdapter.getSelectedCity();
                presenter.onCitySelected(selectedCity);
                presenter.onToggleLocation();
            }
        });
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onToggleLocation();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is always null here. Fields are trimmed so surrounding spaces
                // never reach the presenter, and selectedCity stays null until a row is tapped.
                presenter.submitProfile(null, firstNameInput.getText().toString().trim(),
                        lastNameInput.getText().toString().trim(), emailInput.getText().toString().trim(), selectedCity);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; any other item goes to the base class.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finishPage();
        return true;
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    @Override
    public void showSelectedCity(String city) {
        cityView.setText(city);
    }

    @Override
    public void hideLoading() {
        // Loading is the progress dialog that onResult shows, so hiding it just dismisses that
        // dialog.
        onCancel();
    }

    @Override
    public void setCityPickerEnabled(boolean on) {
        cityView.setEnabled(on);
    }

    @Override
    public void showLoading() {
        // Shown as a wait dialog that cannot be cancelled.
        onResult(getString(R.string.msg_wait), false);
    }

    @Override
    public void showEmptyState() {
        errorMessageView.setVisibility(View.GONE);
    }

    @Override
    public Resources provideResources() {
        return getResources();
    }

    @Override
    public void showErrorMessage(String message, boolean isIgnore) {
        errorMessageView.setText(message);
        // The message view is shown only when isIgnore is true and hidden otherwise. Its text is
        // set in both cases.
        errorMessageView.setVisibility(isIgnore ? View.VISIBLE : View.GONE);
    }

    /** Tells the login screens that sign-up is over, then closes. */
    @Override
    public void finishPage() {
        // Both actions go out with the same extra. setPackage keeps the intents within this app's
        // own receivers.
        for (String action : new String[]{"receiver_action_finish", "close_login_page"}) {
            Intent intent = new Intent(action);
            intent.setPackage(getPackageName());
            intent.putExtra("from_activity", MobileRegisterFinishActivity.class.getName());
            FlyApp.getInstance().broadcast(intent);
        }
        finish();
    }

    @Override
    public void refreshCityList() {
        // Refreshing hides the list; the adapter is still told its data changed.
        cityList.setVisibility(View.GONE);
        cityAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCityList(List<CityDTO> list) {
        // New cities replace the adapter's cities, and the list becomes visible.
        cityAdapter.setCities(list);
        cityAdapter.notifyDataSetChanged();
        cityList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(String message, boolean isCancelable) {
        try {
            // Any dialog already showing is dismissed first, so only the newest dialog is tracked.
            // Failures are only logged.
            onCancel();
            progressDialog = ProgressDialog.show(this, null, message, false, isCancelable);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCancel() {
        try {
            // A null field means no dialog has been shown yet; a dialog is dismissed only while it
            // is showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
