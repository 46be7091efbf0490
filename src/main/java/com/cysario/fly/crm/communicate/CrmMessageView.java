/*
 * Callbacks the submitter needs: a context for building error text, and an error display.
 */
package com.cysario.fly.crm.communicate;

import android.content.Context;

import com.cysario.fly.callback.ResultListener;

public interface CrmMessageView extends ResultListener {
    Context getHostContext();

    void showError(String message);
}
