/*
 * Shows a fixed barcode explanation image and sets the host activity's toolbar title, so the host
 * must be a ShinkongActivity or the cast throws.
 */
package com.cysario.fly.shinkong;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

public class ShinkongExplanationFragment extends BaseFragment {

    /**
     * Returns a fresh fragment with no arguments. Nothing in this fragment reads arguments.
     */
    public ShinkongExplanationFragment newInstance() {
        return new ShinkongExplanationFragment();
    }

    public ShinkongExplanationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shin_kong_explanation_fragment, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.info_content);
        // ContextCompat.getDrawable loads the drawable in a way that works across platform
        // versions.
        imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.skm_barcode_intro));
        ((ShinkongActivity) getActivity()).setToolbarTitle("條碼兌換說明");

        return rootView;
    }
}
