/*
 * Shows a list of deals passed in at creation, one ProductSmallView row per deal, and opens
 * ProductActivity for the tapped deal. newInstance stores the list in the fragment's arguments,
 * and onCreateView reads it back from there to build both the adapter and the click handler.
 * Because the list lives in the arguments rather than in a field, it is still there when the
 * system recreates the fragment.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.deal.product.ProductDTO;
import com.cysario.fly.deal.product.ProductSmallView;

import java.util.ArrayList;

/** A card group's related deals (ReceiveFragment's "more"): one row a deal, a tap opens it. */
public class ProductListFragment extends BaseFragment {

    /**
     * The list must hold Serializable deals, since it is stored whole under the "deals" argument
     * key that onCreateView reads.
     */
    public static ProductListFragment newInstance(ArrayList<ProductDTO> deals) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putSerializable("deals", deals);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Bundle hands back a plain Serializable, so the cast to the list type cannot be
        // checked.
        @SuppressWarnings("unchecked")
        final ArrayList<ProductDTO> deals = (ArrayList<ProductDTO>) getArguments().getSerializable("deals");
        ListView list = new ListView(getActivity());
        // Resource id 0 works only because getView is overridden and builds every row itself, so
        // the adapter never inflates a layout.
        list.setAdapter(new ArrayAdapter<ProductDTO>(getActivity(), 0, deals) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled view is reused only if it is already a ProductSmallView; any other
                // view is replaced by a new row.
                ProductSmallView row = view instanceof ProductSmallView ? (ProductSmallView) view : new ProductSmallView(getContext());
                row.setProductDTO(getActivity(), getItem(position));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), ProductActivity.class);
            // ProductActivity gets the deal's id as a string under "bid", taken from the same list
            // the adapter shows, so the positions line up.
            intent.putExtra("bid", deals.get(position).getId().toString());
            startActivity(intent);
        });
        return list;
    }
}
