package com.cysario.fly.member.registration;

import android.content.Intent;
import android.os.Bundle;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.MessageFragment;
import com.cysario.fly.MessageFragment.MessageType;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AppLog;
import com.teldebex.e7plife.R;

/**
 * Hosts one registration flow in a single fragment container, chosen by the RegistrationType
 * intent extra. Contact gets the account form, while Facebook and Payeasy get the external-account
 * form and also need a non-empty external id. A missing extra shows a toast and finishes before
 * any fragment is added. As host, the activity puts policy pages on the back stack, replaces the
 * form with a confirmation step, and returns RESULT_OK when an external account finishes
 * registering.
 */
public class RegisterActivity extends BaseActivity implements RegisterHost, RegisterResultHost {

    /**
     * Intent key for the RegistrationType; callers must store it as a Serializable, because
     * onCreate reads it with getSerializableExtra.
     */
    public static String EXTRA_REGISTRATION_TYPE = "com.cysario.fly.member.registration.registration_type";

    /**
     * Intent key for the external id, which only the Facebook and Payeasy types require.
     */
    public static String EXTRA_EXTERNAL_ID = "com.cysario.fly.member.registration.ARGS_REGISTRATION_EXTERNAL_ID";

    /**
     * True while a policy page is on top; back and up use it to put the registration title back.
     */
    private boolean showingPolicy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_single_fragment_activity);

        Intent data = getIntent();
        RegistrationType registrationType = (RegistrationType) data.getSerializableExtra(EXTRA_REGISTRATION_TYPE);
        if (registrationType == null) {
            AppLog.log("RegistrationType is null!");
            FlyApp.showToast("很抱歉，系統發生不明問題，請透過瀏覽器註冊。");
            finish();
            // The return is needed because finish does not end onCreate; without it, the switch
            // below would run with a null type.
            return;
        } else {
            String externalId = data.getStringExtra(EXTRA_EXTERNAL_ID);
            if ((registrationType.equals(RegistrationType.Facebook) || registrationType.equals(RegistrationType.Payeasy))
                    && (externalId == null || externalId.isEmpty())) {
                AppLog.log("Registrating external account, but no external id found!");
                FlyApp.showToast("很抱歉，系統發生不明問題，請透過瀏覽器註冊。");
                finish();
                return;
            }
        }

        setupActionBar();

        BaseFragment fragment = null;
        switch (registrationType) {
        case Facebook:
            // The boolean tells the fragment which external kind is registering: true for
            // Facebook, false for Payeasy.
            fragment = RegisterExternalAccountFragmant.newInstance(true, data.getStringExtra(EXTRA_EXTERNAL_ID));
            break;
        case Contact:
            fragment = Register17AccountFragment.newInstance();
            break;
        case Payeasy:
            fragment = RegisterExternalAccountFragmant.newInstance(false, data.getStringExtra(EXTRA_EXTERNAL_ID));
            break;
        }

        // This is not added to the back stack, so back from the form leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.single_fragment_container, fragment).commit();
    }

    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("註冊");
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {

        case android.R.id.home:
            if (showingPolicy) {
                ActionBar actionbar = getSupportActionBar();
                actionbar.setTitle("註冊");
                showingPolicy = false;
            }

            // Calls the superclass directly and skips this class's onBackPressed, which is why the
            // title reset is repeated just above; up therefore pops a policy page or leaves the
            // form.
            super.onBackPressed();
            handled = true;
            break;

        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        if (showingPolicy) {
            ActionBar actionbar = getSupportActionBar();
            actionbar.setTitle("註冊");
            showingPolicy = false;
        }
        super.onBackPressed();
    }

    @Override
    public void showPrivacyPolicy() {
        MessageFragment fragment = MessageFragment.newInstanceWithType(MessageType.PrivateDataPolicy);
        // Added to the back stack so that back returns to the form instead of closing the
        // activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.single_fragment_container, fragment)
                .addToBackStack(null).commit();
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("會員隱私權保護政策");
        showingPolicy = true;
    }

    @Override
    public void showTermsOfService() {
        MessageFragment fragment = MessageFragment.newInstanceWithType(MessageType.TermsOfService);
        getSupportFragmentManager().beginTransaction().replace(R.id.single_fragment_container, fragment)
                .addToBackStack(null).commit();
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("會員服務條款");
        showingPolicy = true;
    }

    @Override
    public void showConfirmation(String email) {
        RegistrationConfirmingFragment nextStep = RegistrationConfirmingFragment.newInstance(email, 0);
        // Replaces the current fragment without adding to the back stack, passing the email and 0
        // to the confirmation step.
        getSupportFragmentManager().beginTransaction().replace(R.id.single_fragment_container, nextStep).commit();

    }

    @Override
    public void onExternalAccountRegistered() {
        // 將結果回傳給呼叫端後結束畫面。
        final Intent response = new Intent();

        // When this activity is embedded in a parent, the result is set on the parent so that it
        // reaches the caller.
        if (getParent() == null) {
            setResult(RESULT_OK, response);
        } else {
            getParent().setResult(RESULT_OK, response);
        }

        finish();
    }
}
