/*
 * Shows a success page whose single button sends the host activity back to the main page. The host
 * must implement PaymentViewListener. The fragment takes it in onAttach, takes it again in
 * onCreateView because onDestroyView sets it to null, and then wires the button.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.teldebex.e7plife.R;

public class CreateSuccessFragment extends BaseFragment {

    private final CysaRioPayPageEnum pageName = CysaRioPayPageEnum.CreateSuccess;
    /**
     * Host activity cast to PaymentViewListener. It is null from onDestroyView until the next
     * onCreateView, so it is only valid while the view exists.
     */
    private PaymentViewListener listener;

    public CreateSuccessFragment()
    {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CreateSuccessFragment.
     */
    public static CreateSuccessFragment newInstance() {
        return new CreateSuccessFragment();
    }

    /**
     * Relies on listener, set in onAttach and again in onCreateView before this button is built.
     */
    private void bindUseButton() {
        Button btn = findCachedView(R.id.btn_use);
        // The click handler reads the listener field when the button is tapped, not when the
        // handler is built, so it uses whichever listener is current then.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳回主頁
                listener.navigateToPage(CysaRioPayPageEnum.MainPage);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cysario_pay_create_success_fragment, container, false);
        setRootView(view);
        // Assigned again because onDestroyView clears the field, and a fragment whose view is
        // recreated does not pass through onAttach again. A host that does not implement the
        // interface throws ClassCastException here.
        listener = (PaymentViewListener) getActivity();
        // Runs after setRootView and after the listener is assigned, so the button is bound with
        // both in place.
        bindUseButton();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time, and the rethrown
            // message carries the activity's toString.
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
}
