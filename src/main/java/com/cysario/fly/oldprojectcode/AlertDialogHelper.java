/*
 * Collects dialog settings on one AlertDialog.Builder per helper through chained calls, then shows
 * the dialog for the activity the helper was made with. The constructor prepares the builder with
 * an empty title and the platform alert icon, and makes it non-cancelable. Each button method
 * routes through setButtons, which adds a button only when it is given a listener. A static method
 * also builds a non-cancelable wait dialog, which callers show and dismiss themselves.
 */
package com.cysario.fly.oldprojectcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class AlertDialogHelper {
    /**
     * Shared listener that only closes the dialog; the cancel buttons made by this helper use it.
     */
    public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private AlertDialog.Builder builder = null;
    private Activity activity = null;

    public AlertDialogHelper(Activity activity) {
        this.activity = activity;
        initBuilder();
    }

    private void initBuilder() {
        builder = new AlertDialog.Builder(activity);

        builder.setTitle("");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
    }

    /**
     * Returns the wait dialog unshown, with its message read from the app resources.
     */
    public static ProgressDialog createProgressDialog(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.msg_wait));
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    /**
     * Exposes the builder for settings this helper has no method for; changes made through it
     * apply at the next show.
     */
    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    public AlertDialogHelper setCancelable(boolean mode) {
        builder.setCancelable(mode);
        return this;
    }

    public AlertDialogHelper setPositiveButtonWithCancel(String message, DialogInterface.OnClickListener listener) {
        setButtons(message, listener, null, dismissListener, null, null);
        return this;
    }

    public AlertDialogHelper setPositiveAndNegativeButtons(String posMessage,
                                                           DialogInterface.OnClickListener posListener,
                                                           String negMessage,
                                                           DialogInterface.OnClickListener negListener) {
        setButtons(posMessage, posListener, negMessage, negListener, null, null);
        return this;
    }

    /**
     * The neutral button is checked first, then the positive and negative ones. A button is added
     * only when its listener is not null. A null positive or negative message falls back to a
     * fixed default label. The builder keeps one button of each kind, so a later call for the same
     * kind replaces the earlier one.
     */
    public AlertDialogHelper setButtons(String posMessage,
                                        DialogInterface.OnClickListener posListener,
                                        String negMessage,
                                        DialogInterface.OnClickListener negListener,
                                        String neuMessage,
                                        DialogInterface.OnClickListener neuListener) {
        try {
            if (neuListener != null) {
                if (neuMessage != null) {
                    builder.setNeutralButton(neuMessage, neuListener);
                } else {
                    // ExceptionInInitializerError is an Error, not an Exception, so the catch
                    // below does not take it and it reaches the caller before any button is set.
                    throw new ExceptionInInitializerError("\u6c92\u6709\u7d66\u4e2d\u9593\u6309\u9215\u7684\u6587\u5b57");
                }
            }

            if (posListener != null) {
                if (posMessage == null) {
                    posMessage = "\u78ba\u5b9a";
                }

                builder.setPositiveButton(posMessage, posListener);
            }

            if (negListener != null) {
                if (negMessage == null) {
                    negMessage = "\u53d6\u6d88";
                }

                builder.setNegativeButton(negMessage, negListener);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return this;
    }

    public AlertDialogHelper setCancelButton(String... txts) {
        // With no arguments, as in setCancelButton(), the length check gives a null message, so
        // the negative button gets the default label and closes the dialog.
        setButtons(null, null, (txts != null && txts.length > 0) ? txts[0] : null, AlertDialogHelper.dismissListener, null, null);
        return this;
    }

    public AlertDialogHelper setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogHelper setPositiveButton(String message, DialogInterface.OnClickListener listener) {
        setButtons(message, listener, null, null, null, null);
        return this;
    }

    public AlertDialogHelper setTitle2(String title) {
        builder.setTitle(title);
        return this;
    }

    public void show() {
        // Skips showing while the activity is finishing, so no dialog is attached to a window that
        // is being torn down.
        if (builder != null && !activity.isFinishing()) {
            builder.show();
        }
    }
}
