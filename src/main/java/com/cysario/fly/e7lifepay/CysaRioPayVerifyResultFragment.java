/*
 * Shows the outcome of a card verification step and wires its single button to the next page. The
 * caller passes a VerifyResultDTO to withResult, which copies its code and messages into string
 * fields. Those fields, not the DTO, are saved to and restored from instance state, so the page
 * can be rebuilt. setupViews chooses a success or failure layout from the result code. On success,
 * the fromFirstStep flag chooses between the card list and the PinCode page, and all navigation
 * goes through the host activity.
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
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.cysario.fly.e7lifepay.model.VerifyResultDTO;
import com.teldebex.e7plife.R;

public class CysaRioPayVerifyResultFragment extends BaseFragment {
    private final String className = this.getClass().getName();
    private final CysaRioPayPageEnum page = CysaRioPayPageEnum.VerifyResult;

    private CysaRioPayPageListener pageListener;

    /**
     * Bundle keys for the four values that survive recreation; the result DTO itself is not saved.
     */
    private static final String KEY_RESULT_CODE = "result_code";
    private static final String KEY_RESULT_MESSAGE = "result_message";
    private static final String KEY_RESULT_ERROR_MESSAGE = "result_error_message";
    private static final String KEY_FROM_FIRST_STEP = "from_first_step";

    /**
     * Set only by withResult; setupViews reads the copied fields below instead.
     */
    private VerifyResultDTO result;
    private boolean fromFirstStep;
    private String resultCode;
    private String resultMessage;
    private String resultErrorMessage;


    public static CysaRioPayVerifyResultFragment newInstance()
    {
        return new CysaRioPayVerifyResultFragment();
    }

    /**
     * setupViews reads the result values copied here without a null check, so this has to be
     * called before the view is created unless they are restored from saved state.
     */
    public CysaRioPayVerifyResultFragment withResult(VerifyResultDTO result, boolean fromFirstStep) {
        // The code and messages are copied out now, so onSaveInstanceState can store them as plain
        // strings.
        this.result = result;
        this.fromFirstStep = fromFirstStep;
        this.resultCode = result.getResultcode();
        this.resultMessage = result.getMessage();
        this.resultErrorMessage = result.getErrorMessage();
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values replace what withResult set only when a result code key was saved;
        // otherwise the fields keep their current values.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_RESULT_CODE)) {
            resultCode = savedInstanceState.getString(KEY_RESULT_CODE);
            resultMessage = savedInstanceState.getString(KEY_RESULT_MESSAGE);
            resultErrorMessage = savedInstanceState.getString(KEY_RESULT_ERROR_MESSAGE);
            fromFirstStep = savedInstanceState.getBoolean(KEY_FROM_FIRST_STEP);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All four values are written even when null, so onCreate's containsKey check passes after
        // any save.
        outState.putString(KEY_RESULT_CODE, resultCode);
        outState.putString(KEY_RESULT_MESSAGE, resultMessage);
        outState.putString(KEY_RESULT_ERROR_MESSAGE, resultErrorMessage);
        outState.putBoolean(KEY_FROM_FIRST_STEP, fromFirstStep);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cysario_pay_verify_result_fragment, container, false);
        setRootView(view);
        setupViews();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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

    private void setupViews() {
        TextView title = (TextView) findView(R.id.tv_result_title);
        TextView message = (TextView) findView(R.id.tv_result_message);
        TextView errorCode = (TextView) findView(R.id.tv_error_code);
        Button doneButton = (Button) findView(R.id.btn_done);

        // "00" is the success result code
        if (resultCode.equals("00")) {
            title.setText(getString(R.string.e7lifepay_verify_success_msg));
            // On success, a flow that started at the first step ends at the card list, while any
            // other goes on to the PinCode page. The button text differs to match.
            if (fromFirstStep) {
                doneButton.setText(getString(R.string.confirm));
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pageListener.showPage(CysaRioPayPageEnum.CreditCardList);
                    }
                });
            } else {
                doneButton.setText(getString(R.string.e7lifepay_verify_last_step_msg));
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        pageListener.showPage(CysaRioPayPageEnum.PinCode);
                    }
                });
            }
            // The primary style marks success and the gray style below marks failure, so the
            // button's look follows the result.
            doneButton.setBackgroundResource(R.drawable.btn_primary);
        } else {
            // Any code other than "00", including an empty one, counts as failure, and the button
            // goes back to the card authorization page to retry.
            title.setText(getString(R.string.e7lifepay_verify_fail_msg));
            doneButton.setText(getString(R.string.e7lifepay_verify_again_msg));
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageListener.backToPage(CysaRioPayPageEnum.CreditCardAuth);
                }
            });
            doneButton.setBackgroundResource(R.drawable.e7lifepay_btn_gray);
        }
        // The message and error text are shown in both branches as stored, even when null.
        message.setText(resultMessage);
        errorCode.setText(resultErrorMessage);
    }
}
