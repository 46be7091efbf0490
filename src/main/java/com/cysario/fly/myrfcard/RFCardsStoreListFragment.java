/*
 * Shows a list of StoreInfoDTO entries in a ListView. The caller creates the fragment with
 * newInstance and then chains setStores and setItemClickListener. Both values are read only once,
 * in bindViews during onCreateView, so they must be set before the view is created; setting them
 * later does not change the list on screen.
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

/**
 * 產生店家列表畫面
 */
public class RFCardsStoreListFragment extends BaseFragment {

    private Activity activity;
    private LayoutInflater inflater;

    private StoreListAdapter adapter;
    private ArrayList<StoreInfoDTO> stores;
    private ListView storeList;
    private AdapterView.OnItemClickListener itemClickListener;

    public static RFCardsStoreListFragment newInstance(int pageTheme) {
        final RFCardsStoreListFragment f = new RFCardsStoreListFragment();
        f.setPageTheme(pageTheme);

        return f;
    }

    /**
     * Returns this so it can be chained after newInstance. The list is handed to the adapter only
     * when the view is built.
     */
    public RFCardsStoreListFragment setStores(ArrayList<StoreInfoDTO> value) {
        stores = value;
        return this;
    }

    /**
     * This setter is optional. When left null, the list rows are not clickable through this
     * fragment.
     */
    public RFCardsStoreListFragment setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.rfcards_partial_edit_stores_view_fragment, container, false);

        this.inflater = inflater;

        bindViews(view);

        return view;
    }

    /**
     * 綁定需要的UI元件
     */
    private void bindViews(View view) {
        storeList = (ListView) view.findViewById(R.id.lv_stores);

        // The adapter is built once from whatever stores held at view creation.
        adapter = new StoreListAdapter(activity, stores);
        storeList.setAdapter(adapter);

        if (itemClickListener != null)
            storeList.setOnItemClickListener(itemClickListener);

    }
}
