/*
 * Shows the user's favorite coupons in a pull-to-refresh list and lets the user delete overdue
 * ones. onCreateView wires up the list, the delete button and the refresh layout, then builds the
 * presenter and asks it to load coupons. Results come back through the FavoriteCouponView
 * callbacks, and each callback ends the refresh spinner. Deleting overdue coupons reloads the list
 * whether the delete succeeds or fails. A tap on a coupon goes to the hosting activity, but only
 * when that activity implements FavoriteCouponListener.
 */
package com.cysario.fly.favorite;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cysario.fly.BaseActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.FailureEnum;
import com.cysario.fly.ProductStateListener;
import com.teldebex.e7plife.R;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

public class FavoriteCouponFragment extends BaseFragment implements FavoriteCouponView {
	
	private ListView couponList;
	/**
	 * Stays null when the host activity does not implement FavoriteCouponListener; item clicks are
	 * then ignored.
	 */
	FavoriteCouponListener listener;
    FavoriteCouponPresenter presenter;
    OverdueCouponDeleter overdueDeleter;

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
		
		if(activity instanceof FavoriteCouponListener) {
			listener =  (FavoriteCouponListener)activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorite_fragment, container, false);

        setRootView(view);

		this.couponList = (ListView)view.findViewById(R.id.lv_favorite);
		couponList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				
				FavoriteCoupon coupon = (FavoriteCoupon)parent.getAdapter().getItem(position);
				
				if (listener != null)
					listener.onCouponClicked(coupon);
			}
		});


        Button delBtn = (Button) view.findViewById(R.id.favorite_btn_delete_overdue);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overdueDeleter is assigned at the end of onCreateView, before any click can be
                // delivered. Both outcomes reload the list, so it is refreshed either way.
                overdueDeleter.deleteOverdueCoupons(new ProductStateListener() {
                    @Override
                    public void onSuccess() {
                        presenter.loadCoupons();
                    }

                    @Override
                    public void onFailure(FailureEnum returnCode) {
                        presenter.loadCoupons();
                    }
                });
            }
        });

        // The spinner starts here and is stopped by showCoupons, onLoadFailed or onLoadComplete.
        PullToRefreshLayout mPullToRefreshLayout= (PullToRefreshLayout) findView(R.id.refresh);
        ActionBarPullToRefresh.from(getActivity())
                .setup(mPullToRefreshLayout);
        mPullToRefreshLayout.setRefreshing(true);

        // Created after the list and refresh layout are set up, so any callback from loadCoupons
        // finds them ready.
        presenter = new FavoritePresenterImpl(this);
        presenter.setView(this);
        presenter.loadCoupons();

        overdueDeleter = new OverdueCouponDeleterImpl();

		return view;
	}

    @Override
	public void showCoupons(List<FavoriteCoupon> coupnList) {

        // Results that arrive while the fragment is hidden or detached are dropped without
        // touching the views.
        if (!isVisible()) {
            return;
        }

        ((PullToRefreshLayout) findView(R.id.refresh)).setRefreshComplete();

        FavoriteCouponAdapter adapter = new FavoriteCouponAdapter(getActivity(), coupnList);

        // The adapter is replaced on every load, including when the list is empty.
        if(couponList != null)
            couponList.setAdapter(adapter);

        // Clears the failure notice that an earlier onLoadFailed may have shown.
        hideInformation(BaseActivity.InformationType.RpcFailed);
	}

    @Override
    public void onLoadFailed() {
        ((PullToRefreshLayout) findView(R.id.refresh)).setRefreshComplete();
        // This notice stays until a later successful showCoupons hides it.
        showInformation(BaseActivity.InformationType.RpcFailed);
    }

    @Override
    public void onLoadComplete() {
        ((PullToRefreshLayout) findView(R.id.refresh)).setRefreshComplete();
    }
}
