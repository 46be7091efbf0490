/*
 * Shows a rush-buy list screen inside the base toolbar activity. initContent inflates the layout
 * into the container and sets up a titled toolbar with an up arrow. It then reads a RushBuyDTO
 * from the launching Intent and hands it to a RushBuyAdapter. Tapping a deal opens its product
 * page, passing the deal id as the "bid" extra. onPause and onResume stop and restart the
 * adapter's header countdown.
 */
package com.cysario.fly.home.rushbuy;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.home.model.RushBuyDTO;
import com.teldebex.e7plife.R;

public class RushBuyActivity extends FlyBaseToolbarActivity {

    /**
     * This is the Intent extra key under which callers must put the RushBuyDTO as a Serializable.
     */
    public static String EXTRA_RUSH_BUY_DATA = "rushBuyData";
    private RecyclerView recyclerView;
    private RushBuyAdapter adapter;
    private RushBuyDTO rushBuyData;

    @Override
    public void initContent(ViewGroup viewGroup) {
        FrameLayout container = viewGroup.findViewById(R.id.container);
        View rushBuyLayout = View.inflate(this, R.layout.rush_buy_activity, null);
        container.addView(rushBuyLayout);

        // setupRecyclerView looks up rvDeals among the activity's views, so the layout must be
        // added to the container before it runs.
        setupToolbar();
        setupRecyclerView();
    }

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.rush_buy_list));
        }
    }

    private void setupRecyclerView() {
        rushBuyData = (RushBuyDTO) getIntent().getSerializableExtra(EXTRA_RUSH_BUY_DATA);
        // With no data, or an empty or null deal list, the screen closes and no adapter is
        // created. That is why onPause and onResume null-check the adapter.
        if (rushBuyData == null || rushBuyData.getDealList() == null || rushBuyData.getDealList().size() == 0){
            finish();
            return;
        }
        recyclerView = findViewById(R.id.rvDeals);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Small display mode makes the adapter build ProductSmallView rows.
        adapter = new RushBuyAdapter(this, getThemeResId(), Config.ListDisplayMode.Small);
        adapter.setOnItemClickListener(new RushBuyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter turns the position back into a deal by skipping the header row at
                // position 0.
                ProductDTO productDTO = adapter.getDeal(position);
                if (productDTO != null) {
                    Intent intent = new Intent(RushBuyActivity.this, ProductContentNewActivity.class);
                    // getId() must be non-null here because toString is called on it.
                    intent.putExtra("bid", productDTO.getId().toString());
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Data is set after the adapter is attached. setData parses the end time and notifies the
        // list, and the header's bind then starts the countdown.
        adapter.setData(rushBuyData);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow finishes the screen; the super call still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while the screen is hidden. The adapter does nothing if no timer has
        // been created yet.
        if (adapter != null)
            adapter.setTimerEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new timer from the time left now, so the display catches up after a pause.
        if (adapter != null) {
            adapter.setTimerEnabled(true);
        }
    }
}
