/*
 * Shows the pay main page: a list of functions that is built only after the host reports an auth
 * token. onAttach takes the host as a CysaRioPayPageListener, and onViewCreated registers a token
 * listener on it. Each token received rebuilds the function list from memberData, which the caller
 * supplies through setMemberData. Tapping a function sends the matching CysaRioPayFunctionsEnum to
 * the host, except Payment, which first needs a credit card to be set.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.membershipcard.CardDividerDecoration;
import com.cysario.fly.e7lifepay.model.AuthTokenDTO;
import com.cysario.fly.e7lifepay.model.CreditCardManager;
import com.cysario.fly.e7lifepay.model.CysaRioPayFunctionsEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.teldebex.e7plife.R;

public class CysaRioPayMainPageFragment extends BaseFragment {

    private String className = this.getClass().getName();
    private CysaRioPayPageListener pageListener;
    private CysaRioPayPageEnum page = CysaRioPayPageEnum.MainPage;

    private CreditCardManager memberData;

    /**
     * Returns this so the call can be chained after newInstance; until it is called,
     * refreshFunctions does nothing.
     */
    public CysaRioPayMainPageFragment setMemberData(CreditCardManager memberData) {
        this.memberData = memberData;
        return this;
    }

    public static CysaRioPayMainPageFragment newInstance() {
        CysaRioPayMainPageFragment pay = new CysaRioPayMainPageFragment();
        return pay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cysario_pay_main_page_fragment, container, false);
        this.setRootView(view);

        return view;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Uses pageListener, which onAttach has already set because attaching comes before view
        // creation; the function list stays empty until the host delivers a token.
        this.pageListener.setAuthTokenListener(new CysaRioPayActivity.AuthTokenListener() {
            @Override
            public void onAuthTokenReceived(AuthTokenDTO authTokenDTO) {
                refreshFunctions();

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.pageListener = (CysaRioPayPageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.pageListener = null;
    }

    private void refreshFunctions() {
        if (this.memberData == null) {
            return;
        }
        RecyclerView dealFunctions = (RecyclerView) this.findView(R.id.rvFunctions);
        dealFunctions.setLayoutManager(new LinearLayoutManager(this.getContext()));
        dealFunctions.setItemAnimator(new DefaultItemAnimator());
        // The divider is added only when none exists yet, because this method runs again on every
        // token received and would otherwise stack dividers.
        if (dealFunctions.getItemDecorationCount() == 0) {
            dealFunctions.addItemDecoration(new CardDividerDecoration(this.getContext(), R.drawable.shape_divider_dc));
        }

        // A new adapter is built on each refresh; its warning shows when the member info reports
        // that something expires within three months.
        CysaRioPayFunctionsRvAdapter functionsRvAdapter = new CysaRioPayFunctionsRvAdapter(this.getContext());
        functionsRvAdapter.setWarningVisible(this.memberData.getMemberInfo().willExpiredAfter3Month());
        functionsRvAdapter.setOnFunctionClickListener(functionListener);
        dealFunctions.setAdapter(functionsRvAdapter);
    }

    /**
     * Maps the tapped item by its icon resource id: function01 to Payment, 02 to Record, 03 to
     * ManageCreditCard and 04 to Setting; a null item or any other id is ignored.
     */
    private CysaRioPayFunctionsRvAdapter.OnFunctionClickListener functionListener = new CysaRioPayFunctionsRvAdapter.OnFunctionClickListener() {
        @Override
        public void onFunctionClick(CysaRioPayFunctionsRvAdapter.FunctionsDTO functionsDTO) {
            if (functionsDTO == null) {
                return;
            }

            switch (functionsDTO.getImage()) {
                case R.drawable.e7lifepay_icon_funtion01:
                    // Payment is forwarded only when the member has a credit card set; otherwise
                    // an alert is shown whose confirm button just dismisses it, and the host is
                    // not told.
                    if (!CysaRioPayMainPageFragment.this.memberData.getMemberInfo().isHasCreditCardSet()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(CysaRioPayMainPageFragment.this.getActivity())
                                .setMessage(R.string.e7lifepay_use_alert)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog.show();
                    } else {
                        pageListener.onFunctionSelected(CysaRioPayFunctionsEnum.Payment);
                    }
                    break;
                case R.drawable.e7lifepay_icon_funtion02:
                    pageListener.onFunctionSelected(CysaRioPayFunctionsEnum.Record);
                    break;
                case R.drawable.e7lifepay_icon_funtion03:
                    pageListener.onFunctionSelected(CysaRioPayFunctionsEnum.ManageCreditCard);
                    break;
                case R.drawable.e7lifepay_icon_funtion04:
                    pageListener.onFunctionSelected(CysaRioPayFunctionsEnum.Setting);
                    break;
            }
        }
    };

}
