/*
 * Shows a seller description passed as the string extra "coupon_description", under an action bar
 * with an empty title and an Up arrow. Up returns to the declared parent activity with CLEAR_TOP
 * and SINGLE_TOP, so an existing parent instance is reused rather than stacked.
 */
package com.cysario.fly.compatibility.coupon;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.teldebex.e7plife.R;

public class CouponContentDescriptionActivity extends CouponBaseActivity {
    TextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_content_description);

        // The action bar must be set up and views bound before showDescription writes into
        // descriptionView.
        if (getIntent() == null) {
            finish();
        } else {
            initActionBar();
            bindViews();
            showDescription();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        descriptionView = (TextView) findViewById(R.id.txt_coupon_content_description);
    }

    private void showDescription() {
        // A missing extra yields null, which the TextView shows as empty text.
        String model = getIntent().getStringExtra("coupon_description");
        descriptionView.setText(model);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // When no parent activity is declared, the Up press is still reported as handled
                // but does nothing.
                if (NavUtils.getParentActivityName(this) != null) {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }
}
