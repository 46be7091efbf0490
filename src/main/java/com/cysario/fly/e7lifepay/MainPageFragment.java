/*
 * Shows the payment home page as a list of functions and passes a tapped function to the host
 * activity. The host is a PaymentViewListener, taken in onAttach and cleared in onDetach. Once the
 * view exists, it is asked through handleAction for an auth token, and the RecyclerView is built
 * only when that callback fires. Storage must be supplied with setRepository before then, because
 * without it no list is built. Each function is told apart by its image resource, and the payment
 * function only runs when storage reports a card set.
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
import com.cysario.fly.e7lifepay.model.AuthTokenDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayFunctionsEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.membershipcard.PaddingItemDecoration;
import com.teldebex.e7plife.R;

public class MainPageFragment extends BaseFragment {

    private final CysaRioPayPageEnum pageName = CysaRioPayPageEnum.MainPage;
    private PaymentViewListener listener;
    /**
     * Supplied through setRepository, not in onAttach. While null, setupFunctions builds nothing.
     */
    private CysaRioPayStorage repository;

    public MainPageFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MainPageFragment.
     */
    public static MainPageFragment newInstance() {
        return new MainPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cysario_pay_main_page_fragment, container, false);
        setRootView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The function list is built only inside this callback, so if handleAction never calls it
        // the page stays empty.
        listener.handleAction(new CysaRioPayActivity.AuthTokenCallback() {
            @Override
            public void onAuthToken(AuthTokenDTO token) {

                //建立功能列表 RecyclerView
                setupFunctions();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PaymentViewListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCysaRioPayPageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public MainPageFragment setRepository(CysaRioPayStorage repository) {
        this.repository = repository;
        return this;
    }

    private void setupFunctions() {

        if (repository == null)
            return;

        //設置 RecyclerView
        RecyclerView rvFunctions = findCachedView(R.id.rvFunctions);
        rvFunctions.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFunctions.setItemAnimator(new DefaultItemAnimator());
        rvFunctions.addItemDecoration(
                new PaddingItemDecoration(getContext(), R.drawable.shape_divider_dc));

        CysaRioPayFunctionsRvAdapter functionsAdapter = new CysaRioPayFunctionsRvAdapter(getContext());
        // The warning shows when the stored setting reports willExpiredAfter3Month.
        functionsAdapter.setWarningVisible(repository.getSetting().willExpiredAfter3Month());
        functionsAdapter.setOnFunctionClickListener(functionsListener);
        rvFunctions.setAdapter(functionsAdapter);
    }

    private CysaRioPayFunctionsRvAdapter.OnFunctionClickListener functionsListener =
            new CysaRioPayFunctionsRvAdapter.OnFunctionClickListener() {

        @Override
        public void onFunctionClick(CysaRioPayFunctionsRvAdapter.FunctionsDTO dto) {

            if (dto == null) return;

            // Functions are told apart by the drawable id from getImage, so these branches must
            // use the same images the adapter gives each function. An image that matches none of
            // them does nothing.
            int functionType = dto.getImage();
            if (functionType == R.drawable.e7lifepay_home_qrlabel) {

                // Payment runs only when a card is set. Otherwise a dialog appears, and its
                // confirm button only dismisses it.
                if (repository.getSetting().isHasCreditCardSet()) {
                    listener.runFunction(CysaRioPayFunctionsEnum.Payment);
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.e7lifepay_use_alert)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create()
                            .show();
                }
            } else if (functionType == R.drawable.e7lifepay_home_reclabel) {
                listener.runFunction(CysaRioPayFunctionsEnum.Record);
            } else if (functionType == R.drawable.e7lifepay_home_creditcardlabel) {
                listener.runFunction(CysaRioPayFunctionsEnum.ManageCreditCard);
            } else if (functionType == R.drawable.e7lifepay_home_setlabel) {
                listener.runFunction(CysaRioPayFunctionsEnum.Setting);
            }
        }
    };
}
