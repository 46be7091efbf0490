/*
 * Shows the confirmation page for refunding an order as cash credit and sends the request through
 * a RefundToCashPresenter. The constructor fills the arguments with defaults, and newInstance then
 * overwrites them through setRequestArguments and direct puts. onActivityCreated builds the
 * presenter from those arguments and loads the order, and the button triggers requestRefund. The
 * presenter answers through showSuccess, showToast or showNetworkError.
 */
package com.cysario.fly.order.refund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.teldebex.e7plife.R;

public class RefundConfirmToCashFragment extends BaseVuFragment implements RefundToCashView {
	private RefundToCashPresenter presenter;

	public static RefundConfirmToCashFragment newInstance(String oid, String reason, boolean isToshop, boolean isCouponGroup, String name, String address, int pageTheme, boolean is24H, int isReceive) {
		RefundConfirmToCashFragment fragment = new RefundConfirmToCashFragment();
		fragment.setPageTheme(pageTheme);

		// This can write straight into getArguments() because the constructor has already set a
		// bundle.
		fragment.setRequestArguments(oid, reason, isToshop, is24H, isReceive);
		fragment.getArguments().putBoolean("isCouponGroup", isCouponGroup);
		fragment.getArguments().putString("name", name);
		fragment.getArguments().putString("address", address);

		return fragment;
	}

	/**
	 * Writes only the request fields into the existing bundle and leaves isCouponGroup, name and
	 * address untouched.
	 */
	public void setRequestArguments(String oid, String reason, boolean isToshop, boolean is24H, int isReceive) {
		 getArguments().putString("oid", oid);
		 getArguments().putString("reason", reason);
		 getArguments().putBoolean("isToshop", isToshop);
		 getArguments().putBoolean("is24H", is24H);
		 getArguments().putInt("isReceive", isReceive);

	}

	/**
	 * Default constructor, required in fragment (e.g.: attach/detach) 
	 */
	public RefundConfirmToCashFragment() {
		setArguments(new Bundle());
		// Defaults are an empty id and reason, both flags false and isReceive -1.
		setRequestArguments("", "", false, false, -1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			AnalyticsTracker.sendAppView(getActionBarTitle());

		} catch (Exception e) {
			ErrorLogger.log(e);
		}		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			String reason = getArguments().getString("reason", "");
			String oid = getArguments().getString("oid", "");
			String name = getArguments().getString("name", "");
			String address = getArguments().getString("address", "");
			int isReceive = getArguments().getInt("isReceive", -1);
			
			// The presenter receives every value it needs at construction: id, reason, name,
			// address and receive flag.
			presenter = new RefundToCashPresenterImpl(this, ServiceLocator.getOrderService(), oid, reason, name, address, isReceive);
			presenter.loadOrder(oid);

		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_refund_confirm_tocash_fragment, container, false);
		setRootView(view);

		try {
			final TextView tvReturn17Cash = (TextView) view.findViewById(R.id.tv_return_17cash);
			tvReturn17Cash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the title is passed here, since the presenter already holds the rest.
					presenter.requestRefund(getActionBarTitle());
				}
			});

		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		try {
			presenter.destroy();

		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public void showSuccess(boolean success) {
		try {
			int failMsgId = R.string.order_refund_success_17;

			boolean isToshop = getArguments().getBoolean("isToshop");
			boolean is24H = getArguments().getBoolean("is24H");

			// isToshop true picks order_refund_success_17 whatever is24H is. Otherwise is24H true
			// picks the 24-hour delivery message and false the plain delivery one, so isToshop
			// false with is24H true gives order_refund_success_delivery_24h.
			RefundSuccessFragment fragment = RefundSuccessFragment.newInstance(
					success,
					isToshop ? failMsgId : is24H
						   ? R.string.order_refund_success_delivery_24h : R.string.order_refund_success_delivery,
					getArguments().getBoolean("isCouponGroup"), getPageTheme());
			FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
			// The title changes only after the current one has been handed to the navigator.
			setActionBarTitleRes(R.string.order_refund_success_title);
			AnalyticsTracker.trackRefund();

		} catch (Exception e) {
			ErrorLogger.log(e);
		}		
	}
	
	@Override
	public void showToast(String postResponseXml) {
		try {
			// The string from the presenter is shown directly as the toast text.
			FlyApp.showToast(postResponseXml);

		} catch (Exception e) {
			ErrorLogger.log(e);
		}		
	}

	@Override
	public void showNetworkError() {
		try {
			// Network failures show a fixed try-later message rather than anything from the
			// presenter.
			FlyApp.showToast(getString(R.string.fail_internet_try_later));

		} catch (Exception e) {
			ErrorLogger.log(e);
		}		
	}
}
