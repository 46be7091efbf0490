/*
 * Shows and hides one progress dialog for the LoadingView contract, keeping at most one open at a
 * time and logging, rather than throwing, any Exception or Error raised while doing so.
 */
package com.cysario.fly;

import android.app.ProgressDialog;

import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.ui.LoadingView;
import com.teldebex.e7plife.R;

public class BaseVuFragment extends BaseFragment implements LoadingView {

    private int loadingState = 0;
    private ProgressDialog progressDialog;

    public int getLoadingState() {
        return loadingState;
    }

    public void setLoadingState(int loadingState) {
        this.loadingState = loadingState;
    }

    @Override
    public void showProgress(String loadingText, boolean cancelable) {
        try {
            // Dismissing first means a second call replaces the open dialog instead of stacking
            // another one on top of it.
            hideProgress();

            if (StringUtils.isNullOrEmpty(loadingText)) {
                loadingText = getString(R.string.msg_wait);
            }

            // The dialog may come back null, in which case nothing is shown and a later
            // hideProgress finds nothing to dismiss.
            progressDialog = createProgressDialog(getActivity(), loadingText, cancelable);
            if (progressDialog != null) {
                progressDialog.show();
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error error) {
            ErrorLogger.log(error);
        }
    }

    @Override
    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error error) {
            ErrorLogger.log(error);
        }
    }
}
