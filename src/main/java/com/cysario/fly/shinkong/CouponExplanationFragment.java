/*
 * Shows a fixed explanation image inside ShinkongActivity and sets that activity's toolbar title;
 * it keeps no state of its own.
 */
package com.cysario.fly.shinkong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

public class CouponExplanationFragment extends BaseFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.shin_kong_explanation_fragment, container, false);
        ImageView imgInfoContent = (ImageView) rootView.findViewById(R.id.info_content);
        // The host must be a ShinkongActivity, since the title is set through a cast to it right
        // after this.
        imgInfoContent.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.exchange_explanation_1));
        ((ShinkongActivity) getActivity()).setToolbarTitle("條碼兌換說明");
        return rootView;
    }

    /**
     * Returns a new fragment with no arguments, which is fine because onCreateView reads none.
     */
    public CouponExplanationFragment newInstance()
    {
        return new CouponExplanationFragment();
    }
}
