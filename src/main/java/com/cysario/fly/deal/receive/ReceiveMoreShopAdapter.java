/*
 * Adapts the store list held by ReceiveMoreShopFragment to rows showing each store's name,
 * address, phone and distance text. The adapter keeps no copy of the stores: the count and each
 * row are read from the fragment's shops field at the moment they are asked for.
 */
package com.cysario.fly.deal.receive;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.deal.receive.model.ReceiveDTO.ReceiveStoreDTO;
import com.teldebex.e7plife.R;

/** The group's stores on ReceiveMoreShopFragment: name, address, phone and distance. */
class ReceiveMoreShopAdapter extends BaseAdapter {
    /**
     * The shops list is read through this reference on every call, so rows always follow whatever
     * list the fragment holds at that moment.
     */
    private final ReceiveMoreShopFragment fragment;

    ReceiveMoreShopAdapter(ReceiveMoreShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows, so getItem is never called before the stores are set.
        return fragment.shops == null ? 0 : fragment.shops.size();
    }

    @Override
    public ReceiveStoreDTO getItem(int position) {
        return fragment.shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The row layout is inflated only when no recycled view is handed in; after that, every
        // text view is refreshed for the new position.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receive_shop_item, parent, false);
        }
        ReceiveStoreDTO store = getItem(position);
        ((TextView) view.findViewById(R.id.shop_name)).setText(store.getStoreName());
        ((TextView) view.findViewById(R.id.shop_address)).setText(store.getAddress());
        ((TextView) view.findViewById(R.id.shop_phone)).setText(store.getPhone());
        ((TextView) view.findViewById(R.id.shop_distance)).setText(store.getDistanceDesc());
        return view;
    }
}
