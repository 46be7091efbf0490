/*
 * Lists an event's coupon sellers, loading them through EventApiLoader as soon as the fragment is
 * created and showing a refresh spinner until the result arrives. Each result replaces the list's
 * adapter. Only the first load is passed to the hosting activity through EventActivityListener.
 * Pull-to-refresh clears the list and reloads the same event id, and tapping a seller hands its id
 * to a CouponActionTask.
 */
package com.cysario.fly.event;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.compatibility.coupon.CouponActionTask;
import com.cysario.fly.deal.coupon.CouponAdapter;
import com.cysario.fly.deal.coupon.SellerDTO;
import com.cysario.fly.event.model.EventApiLoader;
import com.cysario.fly.event.model.EventCouponsCallback;
import com.cysario.fly.event.model.EventLoader;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class EventCouponsFragment extends BaseFragment implements EventCouponsCallback, SwipeRefreshLayout.OnRefreshListener {

	private boolean refreshing = false;
	private EventLoader loader;
	/**
	 * The event id passed to newInstance; the first load and every refresh use it.
	 */
	private int couponId;

	public static EventCouponsFragment newInstance(int eventId) {
		EventCouponsFragment fragment = new EventCouponsFragment();
		Bundle args = new Bundle();
		args.putInt("arg_coupon_id", eventId);
		fragment.setArguments(args);

		return fragment;
	}

	EventActivityListener listener;
	ListView couponList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement EventActivityListener.
		listener = (EventActivityListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		couponId = getArguments().getInt("arg_coupon_id");

		loader = new EventApiLoader(this);
		loader.setCallback(this);
		// The load starts before any view exists; initPullToRefresh later turns the spinner on to
		// cover it.
		loader.loadCoupons(couponId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.coupon_fragment, container, false);
		setRootView(v);
		initCouponList(v);
		initPullToRefresh();

		return v;
	}

	private void initCouponList(View v) {

		couponList = (ListView) v.findViewById(R.id.lvCoupons);

		ArrayList<SellerDTO> list = new ArrayList<SellerDTO>();

		// Starts empty so the list can be shown before data arrives.
		CouponAdapter adapter = new CouponAdapter(getActivity(), list);
		couponList.setAdapter(adapter);

		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				SellerDTO item = (SellerDTO) parent.getAdapter().getItem(position);

				if (item != null) {
					// Passes the tapped seller's id to a new CouponActionTask and executes it.
					CouponActionTask task = new CouponActionTask(getActivity());
					task.getParams().setSellerId(item.getId());
					task.execute();
				}
			}
		});
	}

	private void initPullToRefresh() {

		SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout) findView(R.id.coupons_refresh);

		// Now set up the PTR Layout

		mPullToRefreshLayout.setOnRefreshListener(this);

		mPullToRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onSuccess(List<SellerDTO> sellers) {

		SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout) findView(R.id.coupons_refresh);
		mPullToRefreshLayout.setRefreshing(false);

		// Results are dropped unless the fragment is visible. When it is, the activity hears of
		// them only on the first load, and a new adapter replaces the old one.
		if (isVisible()) {
			if (!refreshing) listener.onSellersLoaded(sellers);
			CouponAdapter adapter = new CouponAdapter(getActivity(), sellers);
			couponList.setAdapter(adapter);
		}

	}

	@Override
	public void onFailure() {
		SwipeRefreshLayout mPullToRefreshLayout = (SwipeRefreshLayout) findView(R.id.coupons_refresh);
		mPullToRefreshLayout.setRefreshing(false);

		if (isVisible()) {
		}
	}

	@Override
	public void onRefresh() {

		CouponAdapter adapter = new CouponAdapter(getActivity(), new ArrayList<SellerDTO>());
		couponList.setAdapter(adapter);
		// Set here and never cleared, so after the first pull-to-refresh no result reaches the
		// activity's description logic.
		refreshing = true;
		loader.loadCoupons(couponId);
	}
}
