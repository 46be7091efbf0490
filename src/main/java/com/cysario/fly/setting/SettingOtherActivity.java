/*
 * Shows one settings text page, chosen by the PreferenceEnum passed as the "preference" intent
 * extra. initContent inflates the layout into the toolbar container, reads the page type, then
 * fills the text view and sets the toolbar title. Most pages take their text from string
 * resources. The membership card agreement page instead fetches its text from a web service
 * through RxJava, with a blocking progress dialog shown until the reply or error arrives.
 * onDestroy releases the subscription and the dialog.
 */
package com.cysario.fly.setting;

import android.app.ProgressDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.myqrcode.model.CopyrightContentDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.teldebex.e7plife.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import retrofit2.Response;

public class SettingOtherActivity extends FlyBaseToolbarActivity {

    /**
     * Replaced by a new dialog on each non-cancelable request, so only the latest one can be
     * dismissed.
     */
    private ProgressDialog progressDialog;

    private TextView contentView;

    /**
     * Stays null when the intent lacks the "preference" extra.
     */
    private PreferenceEnum pageType;

    /**
     * Kept so onDestroy can dispose the pending request before the activity goes away.
     */
    private Disposable copyrightDisposable;

    /**
     * Runs the agreement request on the io scheduler and delivers the result on the main thread,
     * where the callbacks update views and dialogs. Every outcome hides the progress dialog first.
     */
    private void loadCopyright(){
        showProgressDialog("", false);
        copyrightDisposable = ServiceRegistry.getInstance().membershipCardService.getMembershipCardAgreement(DefaultParams.create())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<CopyrightContentDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        showAlertDialog(getString(R.string.alert_title_error),
                                FlyTextUtils.withNetworkCode(e.getMessage(), null, null));
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<CopyrightContentDTO>> response) {
                        hideProgressDialog();
                        // An HTTP error or a missing body shows the HTTP message and status. A
                        // body that is not OK or lacks valid data shows the server message with
                        // both the HTTP and response codes.
                        if (response.isSuccessful() && response.body()!=null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                contentView.setText(response.body().getData().getMatterContent());
                            } else {
                                showAlertDialog(getString(R.string.alert_title_error),
                                        FlyTextUtils.withNetworkCode(response.body().getMessage(), response.code(),response.body().getCode()));
                            }
                        }
                        else{
                            showAlertDialog(getString(R.string.alert_title_error),
                                    FlyTextUtils.withNetworkCode(response.message(), response.code(),null));
                        }
                    }
                });


    }

    /**
     * Pages without a case here, such as Restore or Version, keep the default title but still get
     * the up arrow.
     */
    private void setupActionBarTitle() {
        ActionBar supportActionBar = getSupportActionBar();
        switch (pageType) {
            case AboutUs:
                supportActionBar.setTitle(getResources().getString(R.string.pref_about_us));
                break;
            case MembershipCardAgremment:
                supportActionBar.setTitle(R.string.other_rftermsofservice);
                break;
            case PrivacyPolicy:
                supportActionBar.setTitle(getResources().getString(R.string.pref_privacy_policy));
                break;
            case TermsOfService:
                supportActionBar.setTitle(getResources().getString(R.string.pref_service_terms));
                break;
            default:
                //nothing to do
                break;
        }
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Must run after contentView is assigned. The agreement page fills its text asynchronously;
     * the others fill it at once.
     */
    private void loadContent() {
        switch (pageType) {
            case AboutUs:
                contentView.setText(getResources().getString(R.string.about_us_content));
                break;
            case PrivacyPolicy:
                contentView.setText(getResources().getString(R.string.message_private_data_policy));
                break;
            case TermsOfService:
                contentView.setText(getResources().getString(R.string.message_terms_of_service));
                break;
            case MembershipCardAgremment:
                loadCopyright();
                break;
            default:
                //nothing to do
                break;
        }
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgressDialog(String message, boolean isCancelable) {
        if (!isCancelable) {
            progressDialog = AlertDialogHelper.createProgressDialog(this);
            progressDialog.show();
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a fade transition each time the activity resumes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops the callbacks from running on a destroyed activity. The visible
        // dialog is then dismissed so its window is not leaked.
        if (copyrightDisposable != null) {
            copyrightDisposable.dispose();
        }
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void initContent(ViewGroup rootLayout) {
        FrameLayout container = (FrameLayout) rootLayout.findViewById(R.id.container);
        View view = View.inflate(this, R.layout.setting_other_activity, null);
        container.addView(view);

        // Guards against a missing intent, missing extras or an absent key before casting the
        // serializable extra.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("preference")) {
            pageType = (PreferenceEnum) getIntent().getExtras().getSerializable("preference");
        }

        contentView = (TextView) findViewById(R.id.txt_setting_other_content);

        loadContent();
        setupActionBarTitle();
    }
}
