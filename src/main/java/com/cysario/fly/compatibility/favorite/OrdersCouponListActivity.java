/*
 * Shows a member's favourite coupons of one type, chosen by the "orders_coupon_type" and
 * "orders_coupon_type_desc" intent extras, as a list, or shows an empty-state text when there are
 * none. onCreate reads the extras, sets the action bar title and finds the views. Each onStart
 * then checks the login state with the shared AccountLoginHelper. If the member is not yet logged
 * in, it asks for a login; otherwise it starts an OrdersCouponLoader for the stored type.
 * updateCouponList renders whatever is in couponList, and tapping a row opens
 * CouponContentActivity for that coupon.
 */
package com.cysario.fly.compatibility.favorite;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.compatibility.coupon.CouponContentActivity;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.common.adapter.FavoriteCouponAdapter;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventSynopses;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherFavorite;

import java.util.ArrayList;

public class OrdersCouponListActivity extends BaseActivity
{
    /**
     * Copied from the intent extra; -1 is the default that marks the extra as absent.
     */
    private int        couponType;
    private String     couponTypeDesc;

    private TextView   emptyCouponText;
    private ListView   couponListView;

    private AccountLoginHelper memberHelper;

    /**
     * Read by updateCouponList; a null or empty list shows the empty-state text instead of the
     * list.
     */
    ArrayList<ApiVoucherFavorite> couponList;
    AlertDialogHelper dialogHelper;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_coupon_list);
        
        // Both extras are required: a missing type (default -1) or a missing description makes the
        // activity finish.
        int intentType = getIntent().getIntExtra("orders_coupon_type", -1);
        String intentTypeDesc = getIntent().getStringExtra("orders_coupon_type_desc");
        if (intentType == -1 || intentTypeDesc == null)
        {
            this.finish();
        }
        else
        {
            this.couponType = intentType;
            this.couponTypeDesc = intentTypeDesc;
        }
        
        // Created here so that onStart, which runs after onCreate, can check the login status
        // through it.
        memberHelper = new AccountLoginHelper(this);

        this.setupActionBar();
        this.initViews();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        this.loadCoupons(this.couponType);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        // The description extra doubles as the screen title.
        actionBar.setTitle(this.couponTypeDesc);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = false;
        switch (item.getItemId()) 
        {
            case android.R.id.home:
                // Navigates up only when a parent activity is declared; either way the home press
                // counts as handled and returns true.
                if( NavUtils.getParentActivityName(this) != null )
                {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    // CLEAR_TOP with SINGLE_TOP brings an existing parent instance to the front
                    // instead of stacking a new copy on top of it.
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    private void initViews()
    {
        emptyCouponText = (TextView) findViewById(R.id.txt_orders_no_coupon);
        couponListView = (ListView) findViewById(R.id.lsv_orders_list);
        // Both views stay hidden until updateCouponList decides which one to show.
        emptyCouponText.setVisibility(View.GONE);
        couponListView.setVisibility(View.GONE);

        dialogHelper = new AlertDialogHelper(this);
        // The helper comes preloaded with the network warning message, so later code can show it
        // without setting the text.
        dialogHelper.setMessage(getString(R.string.dialog_message_network_warning));
        progressDialog = AlertDialogHelper.createProgressDialog(this);
    }
    
    /**
     * Chooses between list and empty text from the current couponList and rebuilds the adapter on
     * each call, replacing any earlier one.
     */
    final void updateCouponList()
    {
        // Null and zero-size lists are treated the same: for example, a list of 0 items hides the
        // ListView and shows the empty text.
        if ( couponList != null && couponList.size() > 0)
        {
            emptyCouponText.setVisibility(View.GONE);
            couponListView.setVisibility(View.VISIBLE);
            
            FavoriteCouponAdapter adapter = new FavoriteCouponAdapter(this, couponList, R.layout.listview_item_of_coupon_favorite_item);
            couponListView.setAdapter(adapter);
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                {
                    // arg2 is the tapped row position, which indexes couponList directly because
                    // the adapter was built from that same list; only the id and contents are
                    // carried over to the synopsis.
                    ApiVoucherEventSynopses Item = new ApiVoucherEventSynopses();
                    Item.setId(couponList.get(arg2).getId())
                        .setContent(couponList.get(arg2).getContents());
                    Intent contentIntent = new Intent(OrdersCouponListActivity.this, CouponContentActivity.class);
                    contentIntent.putExtra("coupon_item", Item);
                    startActivity(contentIntent);
                }
            });
        }
        else
        {
            emptyCouponText.setVisibility(View.VISIBLE);
            couponListView.setVisibility(View.GONE);
        }
    }

    // Asks the member to log in first; otherwise loads the coupons of the given type
    private void loadCoupons(int couponType)
    {
        switch(memberHelper.getLoginStatus())
        {
            case NotYet:
                memberHelper.requestLogin();
                break;
                
            default:
                // Any status other than NotYet starts the loader. It receives this activity twice,
                // the shared helper and the requested type.
                new OrdersCouponLoader(this,this,memberHelper)
                    .setCouponType(couponType)
                    .execute(new Void[0]);
        }
    }
}
