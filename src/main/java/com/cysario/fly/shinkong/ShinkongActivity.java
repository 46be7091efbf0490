/*
 * Hosts a single-fragment flow in one container and switches pages when showPage is called with a
 * ShinKongEnum value. initContent picks the first page from the key_data_from_page intent extra.
 * 216 opens the introduction, 217 (also the default when the extra is absent) opens the finish
 * page, and any other value shows nothing. Introduction and finish replace the container without a
 * back stack entry. Explanation and store pages are added to the back stack, so Back returns to
 * the previous page.
 */
package com.cysario.fly.shinkong;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.order.OrderListTabActivity;
import com.teldebex.e7plife.R;

public class ShinkongActivity extends FlyBaseToolbarActivity {

    /**
     * The pull-to-refresh view comes from the shared layout but is disabled for every page here.
     */
    private SwipeRefreshLayout refreshLayout;

    private int sourcePage;

    /**
     * Set when the introduction is shown, so a later finish page also sends the finish broadcast.
     * A launch straight to the finish page does not send it.
     */
    private boolean introShown = false;

    public enum ShinKongEnum {
        Finish,
        Intorduction,
        Explanation,
        List,
        Product_Store
    }

    /**
     * The broadcast is limited to this app's package and carries this class name as its sender.
     */
    private void sendFinishBroadcast() {
        Intent intent = new Intent();
        intent.setPackage(this.getPackageName());
        intent.setAction("receiver_action_finish");
        intent.putExtra("from_activity", ShinkongActivity.class.getName());
        FlyApp.getInstance().broadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void initContent(ViewGroup rootLayout) {
        FrameLayout container = (FrameLayout) rootLayout.findViewById(R.id.container);
        View view = View.inflate(this, R.layout.general_pullable_single_frame_activity, null);
        container.addView(view);

        Intent intent = getIntent();
        sourcePage = intent.getIntExtra("key_data_from_page", 217);
        Bundle bundle = getIntent().getExtras();

        switch (sourcePage) {
            case 216:
                showPage(ShinKongEnum.Intorduction, bundle);
                break;
            case 217:
                showPage(ShinKongEnum.Finish, bundle);
                break;
        }
    }

    /**
     * The bundle goes to the introduction, finish and store fragments; the explanation page
     * ignores it.
     */
    public void showPage(ShinKongEnum page, Bundle bundle) {
        FragmentTransaction fragmentTransaction;

        switch (page) {
            case Finish:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.single_fragment_container, new QrCodeFinishFragment().newInstance(bundle));
                fragmentTransaction.commit();
                if (introShown) {
                    sendFinishBroadcast();
                }
                break;
            case Intorduction:
                introShown = true;
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.single_fragment_container, new CouponIntroductionFragment().newInstance(bundle));
                fragmentTransaction.commit();
                break;
            case Explanation:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.single_fragment_container, new CouponExplanationFragment().newInstance());
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();
                break;
            // Opens the order list with type and segment 0, then broadcasts the finish action and
            // finishes this activity.
            case List:
                Intent intent = new Intent(this, OrderListTabActivity.class);
                intent.putExtra("OrderListActivity.type", 0);
                intent.putExtra("OrderListActivity.segment", 0);
                startActivity(intent);
                sendFinishBroadcast();
                finish();
                break;
            case Product_Store:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.single_fragment_container, new ShinkongStoreFragment().newInstance(bundle));
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Also enables the up arrow, which onOptionsItemSelected maps to Back.
     */
    public void setToolbarTitle(String title) {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(title);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }
}
