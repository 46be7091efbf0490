/*
 * Collects a love code typed by the user, checks it against the list of codes fetched from the pay
 * service, and hands the matching entry to the host activity. The confirm button checks the length
 * locally, shows a progress dialog and starts verifyLoveCode. The response handler closes that
 * dialog and then either calls the listener or shows an error dialog. onDestroyView clears the
 * pending request, the progress dialog and the listener, and onAttach requires the activity to
 * implement OnInvoiceLoveCodeListener.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pay.model.CheckoutPresenter;
import com.cysario.fly.pay.model.LoveCodeDTO;
import com.cysario.fly.pay.model.PaymentView;
import com.teldebex.e7plife.R;

import java.util.List;

import retrofit2.Response;

public class InvoiceLoveCodeFragment extends BaseFragment implements PaymentView.CancelListener {

	private EditText loveCodeInput;
    private TextView messageView;
    private Button confirmButton;
    /**
     * Set from the host activity in onAttach and cleared in onDestroyView.
     */
    private OnInvoiceLoveCodeListener listener;
    private CheckoutPresenter paymentModel;
    private ProgressDialog progressDialog;
    /**
     * Handle of the pending verification request. It is disposed and nulled in onDestroyView, so
     * its handlers do not run after the view is gone.
     */
    private io.reactivex.disposables.Disposable loveCodeRequest;
    /**
     * Set to true on the first exact match. Cleared before each response is matched.
     */
    boolean loveCodeMatched;

    private void hideKeyboard(View v) {
        // A null view has no window token to hide the keyboard from, so nothing is done.
        if(v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) FlyApp.getInstance().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static InvoiceLoveCodeFragment newInstance(int pageTheme) {
		InvoiceLoveCodeFragment f = new InvoiceLoveCodeFragment();
        f.setPageTheme(pageTheme);
        return f;
    }

    private void initViews(View view) {
        loveCodeInput = (EditText)view.findViewById(R.id.et_love_code);

        // 當頁面顯示的時候，讓鍵盤自動顯示
        loveCodeInput.requestFocus();
        loveCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        messageView = (TextView)view.findViewById(R.id.tv_message);
        // Tapping the message opens a web page through an ACTION_VIEW intent.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.einvoice.nat.gov.tw/APCONSUMER/BTC603W/"));
                startActivity(myIntent);
            }
        });
        confirmButton = (Button)view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loveCode = loveCodeInput.getText().toString();
                AlertDialogHelper ah = null;
                // Empty input gets the fill-in error, and input of 3 to 7 characters is sent for
                // verification. For example, "12" gives the length error and "1234" starts the
                // request.
                if(loveCode != null && !loveCode.equals("")) {
                    if(loveCode.length() >= 3 && loveCode.length() <= 7) {
                        showProgress(getString(R.string.msg_verify_love_code));
                        verifyLoveCode();
                        // Returns before the dialog step, because the response handlers show any
                        // error themselves.
                        return;
                    } else {
                        ah = new AlertDialogHelper(getActivity());
                        ah.setTitle2(getString(R.string.error));
                        ah.setMessage(getString(R.string.plz_fill_love_code_in_correct_number));
                        ah.setCancelButton(getString(R.string.confirm));
                    }
                } else {
                    ah = new AlertDialogHelper(getActivity());
                    ah.setTitle2(getString(R.string.error));
                    ah.setMessage(getString(R.string.plz_fill_correct_love_code));
                    ah.setCancelButton(getString(R.string.confirm));
                }
                // Every branch that reaches this line has built ah, so it is not null here.
                ah.show();
            }
        });
    }

    /**
     * Builds a new dialog on every call. It cannot be cancelled by back or by an outside touch. It
     * closes only through dismissProgress in onSuccess, onError or onDestroyView.
     */
    private void showProgress(String message){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void verifyLoveCode() {
        // Fetches the whole code list and matches it locally. The request runs on the io scheduler
        // and results arrive on the main thread, so the handlers can touch views directly.
        loveCodeRequest = ServiceRegistry.getInstance().payService
                .getLoveCodes("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<List<LoveCodeDTO>>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<List<LoveCodeDTO>>> response) {
                        // The input is read again when the response arrives, so any edits made
                        // while waiting are what get matched. An input that was cleared in the
                        // meantime gets the fill-in error.
                        String loveCode = loveCodeInput.getText().toString();
                        dismissProgress();
                        AlertDialogHelper adh = null;
                        // A failed HTTP status, a missing body, or a body whose status or data
                        // checks fail all get the network error message rather than a wrong-code
                        // message.
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                            if (loveCode == null || loveCode.equals("")) {
                                adh = new AlertDialogHelper(getActivity());
                                adh.setTitle2(getString(R.string.error));
                                adh.setMessage(getString(R.string.plz_fill_correct_love_code));
                                adh.setCancelButton(getString(R.string.confirm));
                            } else {
                                List<LoveCodeDTO> arr = response.body().getData();
                                loveCodeMatched = false;
                                // Matching is exact and case-sensitive through String.equals. The
                                // first match wins and the loop stops.
                                for (LoveCodeDTO dto : arr) {
                                    if (loveCode.equals(dto.getCode())) {
                                        loveCodeMatched = true;
                                        // 隱藏鍵盤
                                        hideKeyboard(loveCodeInput);
                                        listener.onLoveCodeSelected(dto);
                                        break;
                                    }
                                }
                                // On a match the listener has already been called, and no dialog
                                // is shown.
                                if (loveCodeMatched) return;
                                adh = new AlertDialogHelper(getActivity());
                                adh.setTitle2(getString(R.string.error));
                                adh.setMessage(getString(R.string.plz_fill_correct_love_code));
                                adh.setCancelButton(getString(R.string.confirm));
                            }
                        } else {
                            adh = new AlertDialogHelper(getActivity());
                            adh.setTitle2(getString(R.string.error));
                            adh.setMessage(getString(R.string.fail_internet_try_later));
                            adh.setCancelButton(getString(R.string.confirm));
                        }

                        adh.show();
                    }

                    @Override
                    public void onError(Throwable tt) {
                        // Transport failures close the progress dialog and show the same network
                        // error as a bad response does.
                        dismissProgress();
                        AlertDialogHelper adh = new AlertDialogHelper(getActivity());
                        adh.setTitle2(getString(R.string.error));
                        adh.setMessage(getString(R.string.fail_internet_try_later));
                        adh.setCancelButton(getString(R.string.confirm));
                        adh.show();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is built for each view and registered for cancel callbacks here, and
        // onDestroyView calls cancelLoveCode on it with this fragment.
        paymentModel = new CheckoutPresenter();
        paymentModel.addCancelListener(this);

        View v = inflater.inflate(R.layout.invoice_love_code_fragment, container, false);
        initViews(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        paymentModel.cancelLoveCode(this);
        if (loveCodeRequest != null) {
            loveCodeRequest.dispose();
            loveCodeRequest = null;
        }
        // Closing the dialog here covers a view torn down while a request was pending, because the
        // disposed request never reaches dismissProgress.
        dismissProgress();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the listener fails attachment at once with a
        // ClassCastException.
        if (!(activity instanceof OnInvoiceLoveCodeListener)) {
            throw new ClassCastException(activity.toString() + " must implement OnInvoiceLoveCodeListener");
        }
        try {
            listener = (OnInvoiceLoveCodeListener)activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement OnInvoiceLoveCodeListener");
        }

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

    /**
     * Implemented by the host activity, which receives the code entry whose code equals the user's
     * input.
     */
    public interface OnInvoiceLoveCodeListener {
        void onLoveCodeSelected(LoveCodeDTO item);
    }
}
