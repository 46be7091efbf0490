/*
 * Backs a ListView on IntimateDetailInfoMoreFragment by reading the fragment's stores array and
 * inflater directly on every call. It holds no data of its own and always reflects the array the
 * fragment holds at that moment. As with any BaseAdapter, the list must be told through
 * notifyDataSetChanged after that array is replaced.
 */
package com.cysario.fly.deal.intimatedetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.deal.intimatedetail.model.IntimateStoreDTO;
import com.teldebex.e7plife.R;

/** The group's stores on IntimateDetailInfoMoreFragment: name, address and phone a row. */
class StoreListAdapter extends BaseAdapter {
    private final IntimateDetailInfoMoreFragment fragment;

    StoreListAdapter(IntimateDetailInfoMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list can be attached before the stores arrive.
        return fragment.stores == null ? 0 : fragment.stores.length;
    }

    @Override
    public IntimateStoreDTO getItem(int position) {
        return fragment.stores[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the row view the ListView passes back and inflates only a fresh one, with
        // attachToRoot false because the ListView adds the row itself.
        if (view == null) view = fragment.inflater.inflate(R.layout.receive_shop_item, parent, false);
        IntimateStoreDTO store = getItem(position);
        ((TextView) view.findViewById(R.id.shop_name)).setText(store.getName());
        ((TextView) view.findViewById(R.id.shop_address)).setText(store.getAddress());
        ((TextView) view.findViewById(R.id.shop_phone)).setText(store.getPhone());
        ((TextView) view.findViewById(R.id.shop_distance)).setText(store.getDistance());
        return view;
    }
}
