package com.teldebex.e7plife.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.base.res.R;
import com.cysario.ceres.utility.ConfirmDialog;
import com.teldebex.e7plife.UranusApp;

public class ParentActivity extends FragmentActivity {

    private final String simpleClassName = getClass().getSimpleName();
    private int flags = 0;
    private boolean pendingFlag = false;

    protected boolean fromGcm = false;

    private ConfirmDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // UranusApp.init() runs before super.onCreate, so it is done before the framework restores
        // any saved fragment state.
        UranusApp.init();

        super.onCreate(savedInstanceState);

        exitDialog = new ConfirmDialog(this);
        exitDialog.setTitle(getString(R.string.exit_17plife_app));
        exitDialog.setMessage(getString(R.string.comfirm_exit_17plife_app));

        // The extra defaults to false when absent, so fromGcm is true only for intents that
        // explicitly carry is_from_gcm.
        fromGcm = getIntent().getBooleanExtra("is_from_gcm", false);

        if (fromGcm) {
            int barId = getIntent().getIntExtra("pushid", -1);
            if (barId != -1) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleViewClick(v);
        }
    };

    private void handleViewClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Back asks for exit confirmation only while bit 0 of flags is set; otherwise the normal
        // back handling applies.
        if ((flags & 1) == 1) {
            exitDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }
}
