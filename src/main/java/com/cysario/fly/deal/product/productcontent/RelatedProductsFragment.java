/*
 * Shows related products in a large-format DealListAdapter, with a button that scrolls to the top
 * and an up arrow in the action bar. newInstance stores the products in the arguments. onAttach
 * keeps the activity and onCreate reads the products back; onCreateView relies on both having run
 * before it builds the list. Tapping a row opens ProductContentNewActivity for that product's id.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.FabScrollListener;
import com.cysario.fly.deal.product.DealListAdapter;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RelatedProductsFragment extends BaseFragment {

    private Activity activity;
    private ArrayList<ProductDTO> products;
    private ListView listView;

    public static RelatedProductsFragment newInstance(List<ProductDTO> data, int themeId) {
        RelatedProductsFragment fragment = new RelatedProductsFragment();

        Bundle args = new Bundle();
        // The cast needs a list that is Serializable at runtime. onCreate reads it back as an
        // ArrayList under the same "data" key.
        args.putSerializable("data", (Serializable)data);
        fragment.setArguments(args);

        // The page theme is passed to the adapter in onCreateView.
        fragment.setPageTheme(themeId);

        return (fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView  = inflater.inflate(R.layout.products_list_fragment, container, false);
        setRootView(rootView);

        listView = (ListView) findCachedView(R.id.lv_products);

        DealListAdapter adapter = new DealListAdapter(activity, getPageTheme(),
                Config.ListDisplayMode.Large, products);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent itemIntent = new Intent(activity, ProductContentNewActivity.class);

                // The row position indexes products, the same list given to the adapter. The id is
                // passed as a string under "bid".
                itemIntent.putExtra("bid", products.get(position).getId().toString());
                startActivity(itemIntent);
            }
        });

        FloatingActionButton topButton = (FloatingActionButton) findCachedView(R.id.top);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        listView.setOnScrollListener(new FabScrollListener(topButton));

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back through the activity; super is still called for every item.
        if(item.getItemId() == android.R.id.home){
            activity.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        try{
            // Returns early when detached or when the activity has no support action bar; an
            // activity that is not an AppCompatActivity fails the cast, and the exception is
            // logged.
            if(getActivity() == null) return;

            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

            if(actionBar == null) return;

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("相關商品");

        } catch(Exception e) { LogUtils.logException(e); }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter, the row click intent and the up arrow.
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstance; the stored list must be an ArrayList for this
        // cast to succeed.
        products = (ArrayList<ProductDTO>)getArguments().getSerializable("data");
        setHasOptionsMenu(true);
    }
}
