/*
 * Fragment that acts as a ResultListener by showing at most one progress dialog at a time.
 * onResult replaces any current dialog with a new one and onCancel dismisses it. A pending count
 * is kept both in a field and in the arguments under "pending_count", with the arguments taking
 * precedence when they exist.
 */
package com.cysario.fly;

import android.app.ProgressDialog;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.callback.ResultListener;
import com.teldebex.e7plife.R;

public class ProgressFragment extends BaseFragment implements ResultListener {
    private ProgressDialog progressDialog;

    private int pendingCount = 0;


    @Override
    public void onCancel() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onResult(String message, boolean cancelable) {
        try {
            // The previous dialog is dismissed first, so repeated results replace dialogs rather
            // than stacking them.
            onCancel();
            // A null or empty message falls back to the msg_wait string.
            if (FlyTextUtils.isNullOrEmpty(message)) {
                message = getString(R.string.msg_wait);
            }
            progressDialog = createProgressDialog(getActivity(), message, cancelable);
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    public int getPendingCount() {
        // The stored argument wins. The field is used only when there are no arguments or the key
        // is absent.
        return getArguments() == null ? pendingCount : getArguments().getInt("pending_count", pendingCount);
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
        // Never creates a bundle. Without existing arguments, only the field changes.
        if (getArguments() != null) {
            getArguments().putInt("pending_count", pendingCount);
        }
    }
}
