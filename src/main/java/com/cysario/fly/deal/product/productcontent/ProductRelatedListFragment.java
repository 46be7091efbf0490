/*
 * Shows a list of related products in a full-size list, and opens the product detail screen when a
 * row is tapped. The products arrive as a serializable fragment argument, which onCreate reads
 * back before onCreateView builds the adapter, so that order matters. A floating button jumps back
 * to the top. The action bar gets an up arrow and a fixed title on every resume.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.deal.FabScrollListener;
import com.cysario.fly.deal.product.ProductListAdapter;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductRelatedListFragment extends BaseFragment {

    private ListView listView;
    private ArrayList<ProductDTO> products;
    private Activity activity;

    /**
     * The list is stored as a Serializable argument and later cast back to ArrayList in onCreate,
     * so callers must pass a list that is both, such as an ArrayList.
     */
    public static ProductRelatedListFragment newInstance(List<ProductDTO> products, int pageTheme) {
        ProductRelatedListFragment fragment = new ProductRelatedListFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) products);
        fragment.setArguments(args);
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter, the detail intent and the back press, which all run after
        // attachment.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must have been set through newInstance, or the "data" key is missing and
        // products stays null.
        products = (ArrayList<ProductDTO>) getArguments().getSerializable("data");

        // Without this the fragment gets no menu callbacks, and the up arrow set in onResume would
        // do nothing here.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.products_list_fragment, container, false);
        setRootView(root);

        listView = (ListView) findView(R.id.lv_products);

        final ProductListAdapter adapter =
                new ProductListAdapter(activity, getPageTheme(), Config.ListDisplayMode.Large, products);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View
                    view, int i, long l) {

                Intent intent = new Intent(activity, ProductContentNewActivity.class);
                // The row position indexes the same list the adapter was given, so row i always
                // maps to products.get(i). The id is passed as a string under "bid".
                intent.putExtra("bid", products.get(i).getId().toString());
                startActivity(intent);
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findView(R.id.top);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting position 0 scrolls the list back to its first row.
                listView.setSelection(0);
            }
        });
        // The scroll listener gets the button so it can react to list scrolling.
        listView.setOnScrollListener(new FabScrollListener(fab));

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                break;
        }

        // The home case still falls through to super after the back press, so the parent sees
        // every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The fragment may already be detached here, and the cast below needs an
            // AppCompatActivity host.
            if (getActivity() == null) return;

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar == null) return;

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("相關商品");

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
