/*
 * Lists the coupons of one seller, whose ID newInstance stores under "seller_ID". The list comes
 * either from the saved instance state or from the model's loadCouponList, which answers through
 * showCoupons by installing a new CouponDetailListAdapter. Item clicks go to a
 * CouponDetailListItemClickListener built with this fragment. openDetail puts a
 * CouponDetailFragment into the connect_detail container.
 */
package com.cysario.fly.deal.coupondetail;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.deal.coupondetail.model.CouponDetailListDTO;
import com.cysario.fly.deal.coupondetail.model.CouponDetailListListener;
import com.cysario.fly.deal.coupondetail.model.CouponDetailModel;
import com.cysario.fly.deal.coupondetail.model.CouponDetailModelImpl;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.List;

public class CouponDetailListFragment extends BaseFragment implements
        CouponDetailListListener {

    private Activity activity;
    private CouponDetailModel model;
    private Bundle arguments;
    private ListView listView;

    private CouponDetailListItemClickListener presenter;
    /**
     * False until the first showCoupons; openDetail uses it to decide whether the detail screen
     * gets a back stack entry.
     */
    private Boolean loaded;

    public CouponDetailListFragment() {
        // Built in the constructor, so the click listener already exists when onCreateView
        // attaches it to the list.
        presenter = new CouponDetailListItemClickListener(this);
        loaded = false;
    }

    public static CouponDetailListFragment newInstance(String param) {
        CouponDetailListFragment f = new CouponDetailListFragment();

        Bundle args = new Bundle();
        args.putString("seller_ID", param);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.arguments = this.getArguments();

        this.model = new CouponDetailModelImpl();
        this.model.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_coupon_store_promo_list,
                parent, false);

        this.listView = (ListView) rootView.findViewById(R.id.lsv_coupon_store_coupon);
        this.listView.setOnItemClickListener(this.presenter);

        // A saved list is shown directly without asking the model; otherwise the seller ID from
        // the arguments starts a fresh load.
        if (savedInstanceState != null && savedInstanceState.getSerializable("event_List") != null) {
            List<CouponDetailListDTO> couponList = (List<CouponDetailListDTO>) savedInstanceState.getSerializable("event_List");

            this.showCoupons(couponList);
        } else {
            this.model.loadCouponList(this.arguments.getString("seller_ID"));
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If no load has finished yet there is no adapter and nothing is saved, so the next
        // creation loads again. The item list is cast to Serializable, so its runtime type must be
        // serializable.
        CouponDetailListAdapter adapter = (CouponDetailListAdapter) this.listView.getAdapter();
        if (adapter != null)
            outState.putSerializable("event_List", (Serializable) adapter.getItems());
    }

    @Override
    public void onDestroyView() {
        this.model.removeListener(this);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Registered in onCreate and again here, after onDestroyView removed it.
        this.model.addListener(this);

        super.onResume();
    }

    @Override
    public void showCoupons(List<CouponDetailListDTO> coupons) {
        this.loaded = true;

        CouponDetailListAdapter adapter = new CouponDetailListAdapter(this.activity,
                coupons);

        this.listView.setAdapter(adapter);
    }

    @Override
    public void openDetail(String eventId) {
        FragmentManager fm = this.getFragmentManager();

        CouponDetailFragment fragment = CouponDetailFragment.newInstance(eventId);

        // If the list has not loaded, the detail replaces it without a back stack entry, so Back
        // does not return to an empty list.
        if (this.loaded)
            fm.beginTransaction().replace(R.id.connect_detail, fragment)
                    .addToBackStack(null).commit();
        else
            fm.beginTransaction().replace(R.id.connect_detail, fragment).commit();
    }

    @Override
    public void showLoadError() {
    }
}
