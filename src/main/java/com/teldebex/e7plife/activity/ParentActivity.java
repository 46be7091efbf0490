/*
 * Base activity that sets up the shared FlyApp instance before the framework's own setup and
 * prepares an exit-confirmation dialog. It also records whether it was opened with the is_from_gcm
 * intent extra. Subclasses call super.onCreate first, so this setup runs before their layout code.
 * A Back press either shows the exit dialog or falls through to the default behavior, depending on
 * bit 0 of flags.
 */
package com.teldebex.e7plife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.cysario.fly.app.FlyApp;
import com.teldebex.e7plife.R;

public class ParentActivity extends FragmentActivity {

    private final String simpleClassName = getClass().getSimpleName();
    /**
     * Bit set; only bit 0 is read, in onBackPressed, where a set bit makes Back ask for
     * confirmation instead of leaving.
     */
    private int flags = 0;
    private boolean pendingFlag = false;

    /**
     * True only when the launching intent carried is_from_gcm=true; a missing extra gives false.
     * Protected so subclasses can read it after super.onCreate.
     */
    protected boolean fromGcm = false;

    private AlertDialog.Builder exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app is initialized before super.onCreate, so it is done before the framework restores
        // any saved fragment state.
        FlyApp.getInstance().init(false);

        super.onCreate(savedInstanceState);

        // Built once with only a title and message; the OK button is attached when Back is
        // pressed, so its listener can finish this activity.
        exitDialog = new AlertDialog.Builder(this);
        exitDialog.setTitle(getString(R.string.exit_17plife_app));
        exitDialog.setMessage(getString(R.string.comfirm_exit_17plife_app));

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
        // Masks bit 0: flags 3 (binary 11) gives 1 and shows the dialog, while flags 2 (binary 10)
        // gives 0 and goes back normally.
        if ((flags & 1) == 1) {
            exitDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the OK button closes the activity; dismissing the dialog any other way
                    // leaves it open.
                    finish();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }
}
