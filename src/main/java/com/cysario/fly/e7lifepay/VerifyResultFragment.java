/*
 * Shows the result of a credit-card verification that the caller passes in through setResult
 * before the view is created. A result code of "00" shows a success title and a primary button
 * that leads either to the credit-card list or to PIN setup, depending on confirmStep; any other
 * code shows a failure title and a gray retry button that shows the authorization page. In both
 * cases the result's message and error message fill the two detail text views.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.e7lifepay.model.VerifyResultDTO;
import com.teldebex.e7plife.R;

public class VerifyResultFragment extends BaseFragment {
    private String TAG = this.getClass().getName();
    private CysaRioPayPageEnum thisPage = CysaRioPayPageEnum.VerifyResult;
    private PaymentViewListener listener;

    /**
     * Both fields are set only through setResult and are read once in showResult when the view is
     * created.
     */
    private VerifyResultDTO verifyResult;
    private boolean confirmStep;

    public static VerifyResultFragment newInstance() {
        return new VerifyResultFragment();
    }

    private void showResult() {
        TextView title = (TextView) findCachedView(R.id.tv_result_title);
        TextView message = (TextView) findCachedView(R.id.tv_result_message);
        TextView errCode = (TextView) findCachedView(R.id.tv_error_code);
        Button done = (Button) findCachedView(R.id.btn_done);

        // Only the exact string "00" counts as success, and a null result code would make equals
        // throw here.
        if (verifyResult.getResultcode().equals("00")) {
            title.setText(getString(R.string.e7lifepay_verify_success_msg));

            // When confirmStep is true the verification finishes the flow and the button leads to
            // the card list; otherwise PIN setup is still needed.
            if (confirmStep) {
                done.setText(getString(R.string.confirm));

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.navigateToPage(CysaRioPayPageEnum.CreditCardList);
                    }
                });
            } else {
                done.setText(getString(R.string.e7lifepay_verify_last_step_msg));

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.navigateToPage(CysaRioPayPageEnum.PinCode);
                    }
                });

            }

            // The primary style marks the success button; the failure branch below uses a gray
            // one.
            done.setBackgroundResource(R.drawable.btn_primary);
        } else {
            title.setText(getString(R.string.e7lifepay_verify_fail_msg));
            done.setText(getString(R.string.e7lifepay_verify_again_msg));
            // Navigate to auth page.
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showPage(CysaRioPayPageEnum.CreditCardAuth);
                }
            });

            done.setBackgroundResource(R.drawable.e7lifepay_btn_gray);
        }
        // Both text views are filled on success and failure alike, from the same result object.
        message.setText(verifyResult.getMessage());
        errCode.setText(verifyResult.getErrorMessage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cysario_pay_verify_result_fragment, container, false);
        setRootView(view);
        showResult();
        return view;
    }

    @Override
    public void onDetach() {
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

    /**
     * Returns this for chaining after newInstance; it must be called before onCreateView, because
     * showResult reads verifyResult without a null check.
     */
    public VerifyResultFragment setResult(VerifyResultDTO verifyResult, boolean confirmStep) {
        this.verifyResult = verifyResult;
        this.confirmStep = confirmStep;

        return this;
    }
}
