/*
 * Lists the stores of an ExplanationListMapFragment by reading the fragment's stores list and
 * selectedIndex on every call, with no copies of its own. After changing either field, the
 * fragment has to call notifyDataSetChanged before rows show the change.
 */
package com.cysario.fly.deal.familymart.explanation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.deal.familymart.model.FamilyMartStoreDTO;
import com.teldebex.e7plife.R;

/** The event's stores under the map: name and address, the selected one marked. */
class StoreAdapter extends BaseAdapter {
    private final ExplanationListMapFragment fragment;

    StoreAdapter(ExplanationListMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.stores.size();
    }

    @Override
    public FamilyMartStoreDTO getItem(int position) {
        return fragment.stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is. Only a null view inflates a new row layout.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explanation_store_item, parent, false);
        }
        FamilyMartStoreDTO store = getItem(position);
        ((TextView) view.findViewById(R.id.txt_store_name)).setText(store.StoreName);
        ((TextView) view.findViewById(R.id.txt_store_address)).setText(store.Address);
        // At most one row is marked, and only when selectedIndex is in range. An index outside the
        // list, such as -1, marks no row.
        view.setSelected(position == fragment.selectedIndex);
        return view;
    }
}
