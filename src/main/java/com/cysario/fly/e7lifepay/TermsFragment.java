/*
 * Shows the wallet terms page: a link that opens the terms in a web view, an agreement checkbox, a
 * cancel button and a use button. The use button continues only when the checkbox is ticked; it
 * asks the host, through handleAction, for an auth token and navigates to the credit-card
 * authorization page once one arrives, or shows a toast otherwise. While the view is built, a
 * message request is sent whose text fills an offer description view when it arrives. The API
 * client is created in onCreateView and released in onDestroyView.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.e7lifepay.model.AuthTokenDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.PaymentApi;
import com.cysario.fly.e7lifepay.model.PaymentApiClient;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.e7lifepay.model.Use17PayMsgDTO;
import com.teldebex.e7plife.R;

public class TermsFragment extends BaseFragment {
    private String TAG = this.getClass().getName();
    private CysaRioPayPageEnum thisPage = CysaRioPayPageEnum.Terms;
    private PaymentViewListener listener;

    private PaymentApi repository;

    public static TermsFragment newInstance() {
        return new TermsFragment();
    }

    private void setupViews() {
        TextView tvServiceTerms = (TextView) findCachedView(R.id.tv_service_terms);
        // The link's own text is passed as both arguments to underlineText, so the whole label is
        // underlined.
        tvServiceTerms.setText(FlyTextUtils.underlineText(tvServiceTerms.getText().toString(), tvServiceTerms.getText().toString()));
        tvServiceTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms in WebViewActivity, passing a fixed page address and a title as
                // extras.
                Intent intent =new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("url","https://www.shop.example/newmember/pay-terms.aspx");
                intent.putExtra("title","使用條款");
                getContext().startActivity(intent);
            }
        });

        CheckBox cbTerms = (CheckBox) findCachedView(R.id.cb_terms);
        cbTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        ImageButton ibCancel = (ImageButton) findCachedView(R.id.ib_cancel);
        ibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling asks the host to show no wallet page instead of navigating to another
                // wallet step.
                listener.showPage(CysaRioPayPageEnum.None);
            }
        });

        Button btnUse = (Button) findCachedView(R.id.btn_use);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is looked up again and read at tap time, so only its state at the
                // moment of the click counts.
                CheckBox cbTerms = (CheckBox) findCachedView(R.id.cb_terms);
                if (cbTerms.isChecked()) {
                    // Navigation waits for the host to deliver an auth token through the callback;
                    // if the host never calls back, the page stays as it is.
                    listener.handleAction(new CysaRioPayActivity.AuthTokenCallback() {
                        @Override
                        public void onAuthToken(AuthTokenDTO authTokenDTO) {
                            listener.navigateToPage(CysaRioPayPageEnum.CreditCardAuth);
                        }
                    });
                } else {
                    // Unticked terms only produce a toast, and nothing else is requested.
                    FlyApp.showToast(getString(R.string.e7lifepay_check_terms_msg));
                }
            }
        });

        // Fired each time the view is built; failures raise an alert only while the page is still
        // available, with exceptions logged.
        repository.sendUse17PayMsg(new PaymentApi.Use17PayMsgCallback() {
            @Override
            public void onFailure(int httpStatus, int errorCode, Void aVoid, String message) {
                try {
                    if (!isPageUnavailable()) {
                        showAlert(FlyTextUtils.getErrorMessage(getContext(), message, httpStatus, errorCode));
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onSuccess(int httpStatus, Use17PayMsgDTO use17PayMsgDTO, String message, ResponseInfo responseInfo) {
                TextView tvTaishinOfferDesc = (TextView) findCachedView(R.id.tvTaishinOfferDesc);
                // The text is set only when the response carries a message object, the view exists
                // in this layout and the page is still available.
                if (use17PayMsgDTO != null
                        && tvTaishinOfferDesc != null
                        && !isPageUnavailable()) {
                    tvTaishinOfferDesc.setText(use17PayMsgDTO.getUnUsed17PayMsg());
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        repository = new PaymentApiClient();

        View view = inflater.inflate(R.layout.cysario_pay_terms_fragment, container, false);
        setRootView(view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            if (repository != null) {
                repository.release();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The listener is cleared after super.onDetach, so handlers that fire later see null.
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (PaymentViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
