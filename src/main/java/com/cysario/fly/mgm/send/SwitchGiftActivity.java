/*
 * Lets the user pick one gift from a list passed in as the "data" extra and returns the choice to
 * the caller. onCreate pads the top bar by the status-bar height, sets up a vertical list and
 * hands the gifts and the "minCount" extra to showGifts. A send click on a row finishes with
 * RESULT_OK and the row's position under "resultPos". The back arrow finishes with
 * RESULT_CANCELED. Entering and leaving use bottom slide animations.
 */
package com.cysario.fly.mgm.send;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.PaddingItemDecoration;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class SwitchGiftActivity extends FlyBaseActivity {
    GiftListAdapter adapter;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ImageView backButton;
    /**
     * Adapter callback that reads layoutManager when called, so it relies on onCreate having set
     * layoutManager first.
     */
    GiftListAdapter.Listener gridCallback = new GiftListAdapter.Listener() {
        @Override
        public boolean canSwitchTo(int position) {
            // Allows a switch only to rows currently on screen; for example, with rows 3 to 7
            // visible, row 5 passes and row 8 fails.
            return position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onSendClick(int pos) {
            try {
                Intent intent = new Intent();
                intent.putExtra("resultPos", pos);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    @Override
    public int getStatusBarHeight() {
        int result = 0;
        try {
            // Looks up the platform's status_bar_height dimension by name. An id of zero, meaning
            // not found, or any exception leaves the result at 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgm_switch_gift_activity);

        try {
            RelativeLayout rl_top = (RelativeLayout) findView(R.id.rl_top);
            // Shifts the top bar's content down by the status-bar height.
            rl_top.setPadding(0, getStatusBarHeight(), 0, 0);

            backButton = (ImageView) findView(R.id.ivBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setResult(RESULT_CANCELED);
                        onBackPressed();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            recyclerView = (RecyclerView) findView(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            final PaddingItemDecoration itemDecoration = new PaddingItemDecoration(this);
            recyclerView.addItemDecoration(itemDecoration);
            ArrayList<SendableGiftDTO> gifts = (ArrayList<SendableGiftDTO>) getIntent().getSerializableExtra("data");
            // Defaults to 0 when the extra is absent.
            int minCount = getIntent().getIntExtra("minCount", 0);
            showGifts(gifts, minCount);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applied on pause, so leaving slides the screen out through the bottom; onResume mirrors
        // this by sliding the screen in from the bottom.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_bottom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out);
    }

    /**
     * Reuses the adapter across calls and sets the minimum count before the items. It needs
     * recyclerView from onCreate, and any failure is logged.
     */
    public void showGifts(ArrayList<SendableGiftDTO> gifts, int minCount) {
        try {
            if (adapter == null) {
                adapter = new GiftListAdapter(gridCallback, true);
                adapter.setArrowEnabled(false);
            }
            adapter.setMinCount(minCount);
            adapter.setItems(gifts);
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
