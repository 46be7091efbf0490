/*
 * Shows the pay terms and requires the user to tick a checkbox before continuing. On agreement it
 * asks the host activity for an auth token, and only then moves to the credit card authorization
 * page. The terms label opens a web page in WebViewActivity, and the cancel button hands
 * navigation back to the host activity. A message fetched from the service fills a text view when
 * it arrives. Unlike the other pay pages here, this one reads no member id or token itself: the
 * token request goes through the host activity.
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
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.e7lifepay.model.AuthTokenDTO;
import com.cysario.fly.e7lifepay.model.CreditCardApi;
import com.cysario.fly.e7lifepay.model.CreditCardApiImpl;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.cysario.fly.e7lifepay.model.Use17PayMsgDTO;
import com.teldebex.e7plife.R;

public class CysaRioPayTermsFragment extends BaseFragment {
    private final String className = this.getClass().getName();
    private final CysaRioPayPageEnum page = CysaRioPayPageEnum.Terms;

    private CreditCardApi recordService;

    private CysaRioPayPageListener pageListener;

    public static CysaRioPayTermsFragment newInstance() {
        return new CysaRioPayTermsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before setupViews, which sends the message request through it right away.
        recordService = new CreditCardApiImpl();
        View view = inflater.inflate(R.layout.cysario_pay_terms_fragment, container, false);
        setRootView(view);
        setupViews();
        return view;
    }

    private void setupViews() {

        TextView tvTerms = (TextView) findView(R.id.tv_service_terms);
        tvTerms.setText(StringUtils.underlineText(tvTerms.getText().toString(), tvTerms.getText().toString()));
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page address and a fixed title are passed to WebViewActivity as extras.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", "https://www.shop.example/newmember/pay-terms.aspx");
                intent.putExtra("title", "使用條款");
                getContext().startActivity(intent);
            }
        });

        CheckBox checkBox = (CheckBox) findView(R.id.cb_terms);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });

        ((ImageButton) findView(R.id.ib_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageListener.backToPage(CysaRioPayPageEnum.None);
            }
        });

        ((Button) findView(R.id.btn_use)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box is looked up again and read when the button is tapped, so its state at
                // that moment decides what happens.
                CheckBox checkBox = (CheckBox) findView(R.id.cb_terms);
                boolean isAgree = checkBox.isChecked();
                if (isAgree) {
                    // The next page opens only from this callback, when the activity reports a
                    // token. The token itself is not used here.
                    pageListener.requestAuthToken(new CysaRioPayActivity.AuthTokenListener() {
                        @Override
                        public void onAuthTokenReceived(AuthTokenDTO token) {
                            pageListener.showPage(CysaRioPayPageEnum.CreditCardAuth);
                        }
                    });
                } else {
                    // Without agreement the user only sees a toast and stays on this page.
                    FlyApp.showToast(getString(R.string.e7lifepay_check_terms_msg));
                }
            }
        });

        // The result fills an optional text view. A null result, a missing view or an unavailable
        // fragment leaves the view unchanged.
        recordService.getUse17PayMsg(new CreditCardApi.Use17PayMsgCallback() {
            @Override
            public void onSuccess(int id, Use17PayMsgDTO identity, String data,ApiErrorInfo errorInfo) {
                TextView textView = (TextView) findView(R.id.tvTaishinOfferDesc);
                if (identity != null && textView != null && !isUnavailable()) {
                    textView.setText(identity.getUnUsed17PayMsg());
                }
            }

            @Override
            public void onError(int id, int code, Void errorData,String error) {
                try {
                    // A failure shows a dialog only while the fragment is available. Exceptions
                    // while showing it are logged.
                    if (!isUnavailable()) {
                        showMessageDialog(StringUtils.getErrorMessage(getContext(), error, id, code));
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement CysaRioPayPageListener, because the cancel and
            // continue buttons call it.
            pageListener = (CysaRioPayPageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageListener = null;
    }

    @Override
    public void onDestroyView() {
        try {
            // Exceptions from cancel are only logged, so super.onDestroyView() still runs.
            if (recordService != null) {
                recordService.cancel();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        super.onDestroyView();
    }
}
