/*
 * Shows the page for a failed claim, with product info, the error message, and buttons chosen by
 * how the fragment was built. All three factories store the message, name, image, end time and
 * behaviour type in the arguments. newInstanceWithError also stores a network code and an error
 * code: onCreateView appends them to the message, and they switch the buttons from order to back
 * and continue. newInstanceWithListener injects the click listener directly and sets hasListener,
 * so onAttach accepts a host that does not implement IEventListener and the PayFreeActivity step
 * is not reset.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.pay.view.ProductInfoView;
import com.teldebex.e7plife.R;

import java.util.Date;

/**
 *
 全家優惠券、0元檔失敗頁面
 */
public class PayFreeFailedFragment extends BaseFragment {

    private IEventListener eventListener;
    private ProductInfoView productInfoView;

    public static PayFreeFailedFragment newInstanceWithError(int errorNetCode, int errorCode, String msg, String name, String imgUrl, long endtime, int behaviortype, int pageTheme) {
        Bundle args = new Bundle();
        args.putString("errorMsg", msg);
        args.putString("imgUrl", imgUrl);
        args.putString("name", name);
        args.putLong("endtime", endtime);
        args.putInt("behaviortype", behaviortype);
        args.putInt("errorNetCode", errorNetCode);
        args.putInt("errorCode", errorCode);
        PayFreeFailedFragment fragment = new PayFreeFailedFragment();
        fragment.setArguments(args);
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    public static PayFreeFailedFragment newInstance(String msg, String name, String imgUrl, long endtime, int behaviortype, int pageTheme) {
        Bundle args = new Bundle();
        args.putString("errorMsg", msg);
        args.putString("imgUrl", imgUrl);
        args.putString("name", name);
        args.putLong("endtime", endtime);
        args.putInt("behaviortype", behaviortype);
        PayFreeFailedFragment fragment = new PayFreeFailedFragment();
        fragment.setArguments(args);
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pay_free_failed_fragment, container, false);
		setRootView(rootView);

        productInfoView = (ProductInfoView) findCachedView(R.id.productInfoView);
        TextView tvMsg = (TextView) findCachedView(R.id.tvMsg);
        Button btnOrder = (Button) findCachedView(R.id.btnOrder);
        Button btnBack = (Button) findCachedView(R.id.btnBack);
        Button btnContinue = (Button) findCachedView(R.id.btnContinue);

        String errorMsg = getArguments().getString("errorMsg");
        // Both codes are present only for newInstanceWithError. In that case the message is passed
        // through FlyTextUtils.withNetworkCode together with the network code and the error code.
        if (getArguments().containsKey("errorCode") && getArguments().containsKey("errorNetCode")) {
            errorMsg = FlyTextUtils.withNetworkCode(errorMsg, getArguments().getInt("errorNetCode"), getArguments().getInt("errorCode"));
        }
		// endtime is in milliseconds since the epoch, as the Date constructor expects.
		productInfoView.setProductInfo(getArguments().getString("imgUrl"), getArguments().getString("name"), "", new Date(getArguments().getLong("endtime")));

		tvMsg.setText(errorMsg);
        // Every factory stores errorMsg, so this is true only for newInstanceWithError, which
        // shows back and continue and hides order. The other factories show only the order button.
        if (getArguments().containsKey("errorCode") && getArguments().containsKey("errorMsg")) {
            btnBack.setVisibility(View.VISIBLE);
            btnContinue.setVisibility(View.VISIBLE);
            btnOrder.setVisibility(View.GONE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventListener.onBackClick();
                }
            });
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventListener.onContinueClick();
                }
            });

        } else {
            btnBack.setVisibility(View.GONE);
            btnContinue.setVisibility(View.GONE);
            btnOrder.setVisibility(View.VISIBLE);
            btnOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventListener.onOrderClick();
                }
            });
        }

		return rootView;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without an injected listener the host is cast to PayFreeActivity, so it must be one, and
		// its step is reset to 0. onActivityCreated does the same again.
		if (!hasListener) {
			((PayFreeActivity) getActivity()).setStep(0);
		}
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		if (!hasListener) {
			((PayFreeActivity) getActivity()).setStep(0);
        }
        // The screen-view name depends on whether behaviortype matches one particular
        // BehaviorTypeEnum entry.
        AnalyticsTracker.sendAppView(getArguments().getInt("behaviortype") == BehaviorTypeEnum.FamilyMart.getTypeId() ? "全家檔索取失敗" : "0元檔索取失敗");
    }




    /**
     * Set only by newInstanceWithListener. When it is false, the host activity supplies the
     * listener and has its step reset.
     */
    private boolean hasListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that implements IEventListener replaces any injected listener. Otherwise an
        // injected listener is kept, and with no listener at all, attachment fails with a
        // ClassCastException.
        if (activity instanceof IEventListener) {
            eventListener = (IEventListener) activity;
        } else {
            if (eventListener == null) {
                throw new ClassCastException("activity must implements PayFreeFailedFragment.IEventListener!!");
            }
        }
    }

    public static PayFreeFailedFragment newInstanceWithListener(String msg, String name, String imgUrl, long endtime, int behaviortype, int pageTheme, IEventListener listener) {
        PayFreeFailedFragment fragment = newInstance(msg, name, imgUrl, endtime, behaviortype, pageTheme);
        // The listener is held in a field, not in the arguments.
        fragment.eventListener = listener;
        fragment.hasListener = true;
        return fragment;
    }

    /**
     * onOrderClick fires from the layout without error codes, while onBackClick and
     * onContinueClick fire from the layout built by newInstanceWithError.
     */
    public interface IEventListener {
        void onOrderClick();
        void onContinueClick();
        void onBackClick();
    }
}
