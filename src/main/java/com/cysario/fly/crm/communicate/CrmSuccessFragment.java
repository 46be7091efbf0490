/*
 * Confirmation page shown after a message is sent. It takes its listener from the hosting activity
 * in onAttach, if the activity implements CrmSuccessListener. Its home button pops this page, then
 * tells the listener. Without a listener, the button does nothing.
 */
package com.cysario.fly.crm.communicate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.crm.CrmActivity;
import com.teldebex.e7plife.R;

public class CrmSuccessFragment extends ProgressFragment {
    private CrmSuccessListener listener;
    private void setupToolbar() {
        setActionBarTitleRes(R.string.crm_communicate_title);
        ((CrmActivity) getActivity()).setToolbarMode(1);
    }

    static CrmSuccessFragment newInstance() {
        return new CrmSuccessFragment();
    }

    View.OnClickListener backHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back is pressed before the listener is notified, so the page is gone when
            // onHomeClicked runs.
            if (listener != null) {
                getActivity().onBackPressed();
                listener.onHomeClicked();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.crm_success_fragment, parent, false);
        setupToolbar();

        Button btnHome = rootView.findViewById(R.id.btnBackHome);
        btnHome.setOnClickListener(backHomeClickListener);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Uses the deprecated Activity overload. An activity that doesn't implement the interface
        // leaves the listener null.
        if (activity instanceof CrmSuccessListener) {
            listener = (CrmSuccessListener) activity;
        }
        super.onAttach(activity);
    }

    public interface CrmSuccessListener {
        void onHomeClicked();
    }
}
