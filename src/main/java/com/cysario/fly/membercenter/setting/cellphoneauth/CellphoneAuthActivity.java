/*
 * Shows the member's mobile-authentication status and opens the mobile auth screen when the button
 * is tapped. initContent adds the screen layout into the base toolbar container. onCreate then
 * sets up the action bar and looks up views inside that layout. The authenticated number comes
 * from the shared MemberManager singleton.
 */
package com.cysario.fly.membercenter.setting.cellphoneauth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.mobileauth.MobileAuthActivity;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

/**
 * 手機認證的 Activity
 *
 */
public class CellphoneAuthActivity extends FlyBaseToolbarActivity {
    private TextView cellphoneText;
    private Button authButton;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.member_center_self_cellphone_account_manage));
    }

    /**
     * Looks up views in the layout that initContent inflates, so it only works once that layout is
     * in the container.
     */
    private void initViews() {
        authButton = (Button) findView(R.id.cellphone_auth_btn);
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CellphoneAuthActivity.this, MobileAuthActivity.class);
                startActivity(intent);
            }
        });

        cellphoneText = (TextView) findView(R.id.cellphone_auth_cellphone_txt);
        MemberManager memberManager = MemberManager.getInstance();
        String phone = memberManager.getMobileAuthNumber();

        // With no authenticated number, the text and button keep their layout defaults. With one,
        // the number is formatted into the string resource and shown in black, and the button is
        // relabelled for changing the phone.
        if (phone != null) {
            cellphoneText.setText(getString(R.string.msetting_cellphone_auth_phone_name, phone));
            cellphoneText.setTextColor(Color.BLACK);
            authButton.setText(getString(R.string.msetting_cellphone_auth_change_phone));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow behaves like the back key and closes this screen.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void initContent(ViewGroup rootView) {
        FrameLayout parentLayout = (FrameLayout) rootView.findViewById(R.id.container);

        // Inflating with a null parent drops the layout root's layout_ attributes, so the
        // container's default layout params apply.
        parentLayout.addView(
                View.inflate(this, R.layout.member_center_edit_cellphone_auth, null));
    }
}
