package com.cysario.fly;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

/**
 * Root of the app's screens: view lookup, toolbar setup, the status bar height, and the plain
 * alert, message and progress dialogs that the screens show.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The kinds of banner message a screen shows (FlyBaseActivity.showInformation). */
    public enum InformationType {
        NoConnectivity,
        RpcFailed;

        /**
         * Used as the banner text, looked up from the app resources on every call.
         */
        @Override
        public String toString() {
            switch (this) {

                case NoConnectivity:
                    return FlyApp.getInstance().getResources().getString(R.string.no_internet_text);
                case RpcFailed:
                    return FlyApp.getInstance().getResources().getString(R.string.fail_internet_text);
            }

            return "";
        }
    }

    private ProgressDialog progressDialog;

    /** Records a profiling event of one of this screen's pages (ProfileCallback). */
    public void profile(String eventName, String eventGroup) {
        LogUtils.logDebug("profile %s [%s]", eventName, eventGroup);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /** The text of the EditText with that id (the edit screens' form fields). */
    public String getInputText(int id) {
        return ((android.widget.EditText) findViewById(id)).getText().toString();
    }

    /** Makes the toolbar this screen's action bar, with the Up arrow. */
    public void initToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setSupportToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** A screen that must not be left by Back or Up (the splash screen) returns false. */
    protected boolean allowBackNavigation() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (allowBackNavigation()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (allowBackNavigation()) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }

    public void showAlertDialog(int titleId, int messageId) {
        showAlertDialog(getString(titleId), getString(messageId), null);
    }

    public void showAlertDialog(String title, String message, DialogInterface.OnClickListener okListener) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.confirm, okListener).show();
    }

    public void showMessageDialog(String message) {
        showAlertDialog(null, message, null);
    }

    public void showMessageDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }

    /** A dialog with an icon and a title from resources; 0 leaves the icon or title out. */
    public void showMessageDialog(int iconRes, int titleRes, String message, int okTextRes, DialogInterface.OnClickListener okListener) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(okTextRes != 0 ? okTextRes : R.string.confirm, okListener);
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.show();
    }

    /** One progress dialog at a time: a second call replaces the first. */
    public void showProgressDialog(String message, boolean cancelable) {
        hideProgressDialog();
        if (isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message == null || message.isEmpty() ? getString(R.string.msg_wait) : message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        progressDialog = null;
    }

    public void dismissProgressDialog() {
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }
}
