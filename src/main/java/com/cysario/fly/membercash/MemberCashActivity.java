/*
 * Hosts the member cash list fragment in one of two modes. When started for a result, it takes the
 * item list and a checkout amount from the intent extras and shows a selectable list, and the
 * fragment returns the chosen item. Otherwise it fetches the list from the member cash service on
 * an IO thread and shows a progress dialog until the reply arrives on the main thread. It then
 * passes the items to the fragment. The subscription is kept so onDestroy can dispose it, and the
 * result defaults to cancelled.
 */
package com.cysario.fly.membercash;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.TypedResponseHandler;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.cysario.fly.membercash.model.MemberCashListDTO;
import com.cysario.fly.membercash.model.MemberCashModel;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

import retrofit2.Response;

public class MemberCashActivity extends FlyBaseToolbarActivity {

    private MemberCashFragment listFragment;

    private MemberCashModel memberCashLoader;

    private ProgressDialog progressDialog;

    private io.reactivex.disposables.Disposable memberCashDisposable;

    /**
     * Callback bound to the model in startLoading; both paths dismiss the progress dialog, and
     * exceptions from view calls are logged rather than thrown.
     */
    private MemberCashModel.MemberCashCallback loadCallback = new MemberCashModel.MemberCashCallback() {

        @Override
        public void onFailure() {

            try {
                progressDialog.dismiss();
                Toast.makeText(MemberCashActivity.this, R.string.membercash_apifailed, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onSuccess(TypedResponseHandler<MemberCashListDTO> result) {

            try {
                // Dismissed first so the dialog closes whatever the outcome. On failure this falls
                // back to onFailure, which shows the failure toast.
                progressDialog.dismiss();
                if (result.isSuccess()) {
                    listFragment.showItems(result.getData().getDiscountCodes(), false, 0);
                } else {
                    onFailure();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    private void loadMemberCashData() {

        // A logged-out member gets no request, and the dialog created in onCreate is dismissed so
        // it does not stay on screen.
        if (!MemberManager.getInstance().checkLogin()) {
            progressDialog.dismiss();
            return;
        }

        // Work runs on the IO scheduler and results come back on the main thread, where the dialog
        // and fragment can be touched.
        memberCashDisposable = ServiceRegistry.getInstance().memberCashService
                .fetchMemberCashData("")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<MemberCashListDTO>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        progressDialog.dismiss();

                        Toast.makeText(MemberCashActivity.this, R.string.membercash_apifailed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MemberCashListDTO>> response) {
                        progressDialog.dismiss();
                        // Items are shown only when the HTTP status succeeded, a body exists, and
                        // the body reports both an OK response and valid data. Anything else gives
                        // the same failure toast as a network error.
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                            listFragment.showItems(response.body().getData().getDiscountCodes(), false, 0);
                        } else {
                            Toast.makeText(MemberCashActivity.this, R.string.membercash_apifailed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.membercash_title);
    }

    private void startLoading() {

        // Creates the model once and reuses it on later calls.
        if (memberCashLoader == null) {
            memberCashLoader = ModelFactory.createMemberCashModel();
        }

        memberCashLoader.bindView(loadCallback);
    }

    /**
     * Calls onAttach on the model before dropping it, then nulls the field so a later startLoading
     * builds a new one.
     */
    private void stopLoading() {

        if (memberCashLoader != null) {
            memberCashLoader.onAttach();
            memberCashLoader = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Defaults to cancelled so leaving without a selection reports no result; the fragment
        // sets RESULT_OK when an item is picked.
        setResult(RESULT_CANCELED);

        // A calling activity exists only when this activity was started for a result, which
        // selects the selectable mode. Both extras must be present, or IllegalArgumentException is
        // thrown.
        if (getCallingActivity() != null) {

            if (!getIntent().hasExtra("com.cysario.fly.membercash.data")) {
                throw new IllegalArgumentException("未傳入折價券列表！");
            }
            if (!getIntent().hasExtra("com.cysario.fly.membercash.amount")) {
                throw new IllegalArgumentException("未傳入結帳總金額！");
            }
            AnalyticsTracker.sendAppView("折價券選擇");
            ArrayList<MemberCashDTO> data = (ArrayList<MemberCashDTO>) getIntent().getSerializableExtra("com.cysario.fly.membercash.data");
            // The -1 default is never used, since the extra was checked above.
            double amount = getIntent().getDoubleExtra("com.cysario.fly.membercash.amount", -1);

            listFragment = MemberCashFragment.newInstanceWithData(getThemeResId(), data, true, amount);
        } else {
            AnalyticsTracker.sendAppView("折價券");
            listFragment = MemberCashFragment.newInstance(getThemeResId());

            startLoading();
            // The dialog is created before loadMemberCashData because that method dismisses it on
            // every path, including the logged-out return.
            progressDialog = AlertDialogHelper.createProgressDialog(MemberCashActivity.this);
            progressDialog.show();
            loadMemberCashData();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(getContainerId(), listFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Disposing stops pending callbacks from touching the dialog and fragment after the
        // activity is gone.
        if (memberCashDisposable != null) {
            memberCashDisposable.dispose();
            memberCashDisposable = null;
        }
        stopLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts as back and returns false; other items go to the superclass.
                onBackPressed();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initContent(ViewGroup toolbarParent) {

        setupActionBar();
    }
}
