/*
 * Shows a list of stores in a ListView through a StoreListAdapter. Callers chain setStores, and
 * optionally setItemClickListener, before the view is created, because bindListView reads both
 * when onCreateView runs.
 */
package com.cysario.fly.myrfcard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.myrfcard.model.StoreInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class StoreListFragment extends BaseFragment {
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready to serve as the adapter's
     * context.
     */
    private Activity activity;
    private ListView listView;
    private ArrayList<StoreInfoDTO> stores;

    private AdapterView.OnItemClickListener itemClickListener;
    private StoreListAdapter adapter;

    public static StoreListFragment newInstance(int index) {
        StoreListFragment fragment = new StoreListFragment();
        fragment.setPageTheme(index);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rfcards_partial_edit_stores_view_fragment, container,
                false);

        bindListView(view);

        return view;
    }

    private void bindListView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_stores);
        // The adapter gets the same list reference, so stores must be set first or getCount fails
        // on null.
        adapter = new StoreListAdapter(this.activity, stores);
        listView.setAdapter(adapter);
        // Without a listener, rows are displayed but taps do nothing.
        if (itemClickListener != null)
            listView.setOnItemClickListener(itemClickListener);
    }

    public StoreListFragment setStores(ArrayList<StoreInfoDTO> stores) {
        this.stores = stores;
        return this;
    }

    /**
     * A listener set after the view is created is not applied, because only bindListView installs
     * it.
     */
    public StoreListFragment setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }
}
