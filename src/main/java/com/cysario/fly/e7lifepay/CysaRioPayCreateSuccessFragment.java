/*
 * Shows the page that follows card creation. Its single button tells the host activity, held as
 * pageListener from onAttach to onDetach, to go to the main page.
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
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.teldebex.e7plife.R;

/**
 * Page shown after a card has been created. The host activity must implement
 * CysaRioPayPageListener.
 */
public class CysaRioPayCreateSuccessFragment extends BaseFragment{
    private String tag = getClass().getName();
    private CysaRioPayPageEnum pageEnum = CysaRioPayPageEnum.CreateSuccess;
    private CysaRioPayPageListener pageListener;

    public static CysaRioPayCreateSuccessFragment newInstance() {
        CysaRioPayCreateSuccessFragment fragment = new CysaRioPayCreateSuccessFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cysario_pay_create_success_fragment, container, false);
        setRootView(view);

        initViews();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the listener interface fails at attach time with a message naming it.
            pageListener = (CysaRioPayPageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCysaRioPayPageListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to the activity afterwards.
        pageListener = null;
    }


    private void initViews() {
        Button useNow = (Button) findView(R.id.btn_use);
        useNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves navigation to the host activity: it only asks for the MainPage page.
                pageListener.goToPage(CysaRioPayPageEnum.MainPage);
            }
        });
    }
}
