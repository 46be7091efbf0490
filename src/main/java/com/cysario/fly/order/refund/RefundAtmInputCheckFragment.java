/*
 * Shows the ATM refund account details for the user to check before the refund is submitted, and
 * embeds a RefundConfirmToCashFragment built from the same arguments in a container on the page.
 * The back and confirm labels call the presenter's goBack and submit, and the presenter answers
 * through the RefundAtmView callbacks. onInputChecked returns to the previous screen, and
 * onRefundSubmitted replaces the page with a RefundSuccessFragment. The presenter is built in
 * onActivityCreated, which Android calls after onCreateView, so the click listeners set up in
 * onCreateView read it only when a click happens.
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
import com.cysario.fly.order.refund.model.RefundAtmDTO;
import com.teldebex.e7plife.R;

public class RefundAtmInputCheckFragment extends BaseVuFragment implements RefundAtmView {

	private RefundAtmPresenter presenter;
	private TextView backView;
	private TextView confirmView;
	private TextView descView;
	private TextView infoView;
	/**
	 * Holds the order ID that was also passed to the presenter; it is empty when the argument is
	 * missing.
	 */
	private String oid;

	/**
	 * Every value goes into the fragment arguments, so both onActivityCreated and onCreateView
	 * read them back from there.
	 */
	public static RefundAtmInputCheckFragment newInstance(String orderID,
														  String refundReason,
														  boolean isToshop,
														  RefundAtmDTO atmData,
														  boolean isCouponGroup,
														  String sellerName,
														  String shopAddress,
														  int theme,
														  boolean is24H,
														  int isReceive) {
		RefundAtmInputCheckFragment f = new RefundAtmInputCheckFragment();
		f.setPageTheme(theme);
		f.getArguments().putString("oid", orderID);
		f.getArguments().putString("reason", refundReason);
		f.getArguments().putBoolean("isToshop", isToshop);
		f.getArguments().putSerializable("atmData", atmData);
		f.getArguments().putBoolean("isCouponGroup", isCouponGroup);
		f.getArguments().putString("name", sellerName);
		f.getArguments().putString("address", shopAddress);
		f.getArguments().putBoolean("is24H", is24H);
		f.getArguments().putInt("isReceive", isReceive);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			AnalyticsTracker.sendAppView(getActionBarTitle());
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			final String reason = getArguments().getString("reason", "");
			oid = getArguments().getString("oid", "");
			final RefundAtmDTO atmData = (RefundAtmDTO) getArguments().getSerializable("atmData");
			final boolean isCouponGroup = getArguments().getBoolean("isCouponGroup", false);
			final String name = getArguments().getString("name", "");
			final String address = getArguments().getString("address", "");
			// -1 is used when the isReceive argument is missing.
			final int isReceive = getArguments().getInt("isReceive", -1);
			presenter = new RefundAtmPresenterImpl(this, ServiceLocator.getRefundAtmModel(), oid, reason, atmData, isCouponGroup, name, address, isReceive);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.order_refund_atm_check_fragment, container, false);
		setRootView(rootView);

		try {

			final String reason = getArguments().getString("reason", "");
			final String orderID = getArguments().getString("oid");
			final boolean isToshop = getArguments().getBoolean("isToshop");
			final boolean isCouponGroup = getArguments().getBoolean("isCouponGroup");
			final String name = getArguments().getString("name", "");
			final String address = getArguments().getString("address", "");
			final boolean is24H = getArguments().getBoolean("is24H");
			final int isReceive = getArguments().getInt("isReceive", -1);
			// The embedded fragment gets the same order, reason, seller and flag values, plus this
			// page's theme.
			RefundConfirmToCashFragment subFragment = RefundConfirmToCashFragment.newInstance(orderID, reason, isToshop, isCouponGroup, name, address, getPageTheme(), is24H, isReceive);
			subFragment.setLoadingState(getLoadingState());
			// The embedded fragment is placed without a back-stack entry, so pressing back leaves
			// this whole page and not only the embedded part.
			FragmentNavigator.replaceFragmentNoHistory(getActivity(), R.id.fragment_return_17cash_inputcheck_box, subFragment);

			descView = (TextView) rootView.findViewById(R.id.tv_desc);
			infoView = (TextView) rootView.findViewById(R.id.tv_info);
			backView = (TextView) rootView.findViewById(R.id.tv_back);
			confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);

			final RefundAtmDTO atmData = (RefundAtmDTO) getArguments().getSerializable("atmData");
			// Lists the account holder name; bank and branch names with their numbers in
			// parentheses; the account number; the ID or business number; and the phone number. It
			// assumes atmData is present, and a missing object is caught and logged by the outer
			// catch.
			infoView.setText(String.format("戶名：%s\n%s-%s(%s-%s)\n帳號：%s\n\n身分證字號或統編：%s\n手機號碼：%s",
					atmData.getAccountName(),
					atmData.getBankName(),
					atmData.getBranchName(),
					atmData.getBankNo(),
					atmData.getBranchNo(),
					atmData.getAccountNumber(),
					atmData.getId(),
					atmData.getPhone()));

			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						presenter.goBack();
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				}
			});
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						presenter.submit();
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				}
			});
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// If the presenter was never created, the NullPointerException is caught and logged.
			presenter.destroy();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void showError(String message) {

		try {
			FlyApp.showToast(message);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void showNetworkError() {

		try {
			FlyApp.showToast(getString(R.string.fail_internet_try_later));
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void onInputChecked(RefundAtmDTO atmData) {
		try {
			// Pressing back here closes this page after the presenter accepts the input.
			getActivity().onBackPressed();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void onRefundSubmitted(boolean success) {

		try {
			final boolean isToshop = getArguments().getBoolean("isToshop");
			final boolean is24H = getArguments().getBoolean("is24H");
			// The message is chosen in two steps: when isToshop is set, the ATM message is shown;
			// otherwise is24H picks the 24-hour delivery message or the ordinary delivery message.
			// For example, isToshop false and is24H true gives
			// order_refund_success_atm_delivery_24h.
			RefundSuccessFragment f = RefundSuccessFragment.newInstance(success,
					isToshop ?
							R.string.order_refund_success_atm :
							(is24H ? R.string.order_refund_success_atm_delivery_24h : R.string.order_refund_success_atm_delivery),
					getArguments().getBoolean("isCouponGroup", false),
					getPageTheme());
			FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), f, getActionBarTitle());
			setActionBarTitleRes(R.string.order_refund_success_title);

			AnalyticsTracker.trackConversion();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
}
