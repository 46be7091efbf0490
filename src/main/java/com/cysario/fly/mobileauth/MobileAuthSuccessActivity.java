/*
 * Puts the success layout into the container that the toolbar activity passes in, and sets the
 * action bar's up arrow and title. It then shows the verified number that MemberManager keeps and
 * wires the done button to close the screen.
 */
package com.cysario.fly.mobileauth;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

/**
 * Last step of the mobile verification: tells the member that the number is verified. Opened by
 * MobileAuthEnterCodeActivity after the code was accepted; the button closes it.
 */
public class MobileAuthSuccessActivity extends FlyBaseToolbarActivity {

    @Override
    public void initContent(ViewGroup container) {
        // The number and button views are looked up inside this frame after the inflate, so the
        // layout must be added before those lookups.
        FrameLayout frameLayout = (FrameLayout) container.findViewById(R.id.container);
        frameLayout.addView(View.inflate(this, R.layout.mobileauth_success, null));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.mobile_auth_actionbar_title_mobile));
        }

        TextView numberView = (TextView) frameLayout.findViewById(R.id.tv_mobile_auth_success_number);
        String number = MemberManager.getInstance().getMobileAuthNumber();
        // A null number shows as empty text instead of the word "null".
        numberView.setText(number == null ? "" : number);

        Button doneButton = (Button) frameLayout.findViewById(R.id.btn_mobile_auth_success_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here, and it acts like the back key; every other menu item
        // goes to the parent class.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
