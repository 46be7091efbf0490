/*
 * Base activity that applies an optional theme from the launching intent, shows progress and alert
 * dialogs, and keeps a banner of pending information messages. onResume registers a
 * ConnectivityReceiver and onPause unregisters it. The receiver calls showInformation or
 * hideInformation, which add or drop an InformationType in the shared informationTypes list. The
 * banner view is inflated lazily into message_container, and MessageRotator cycles its text
 * through the list every two seconds while more than one message is pending. onResult and onCancel
 * keep at most one progress dialog in progressDialog2.
 */
package com.cysario.fly;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class FlyBaseActivity extends BaseActivity {
    /**
     * Lines appended under the memory figures in the profile toast; skipped when null.
     */
    private ArrayList<String> debugMessages;

    /**
     * Returns the "setTheme" int extra, falling back to AppTheme when there is no intent or no
     * such extra.
     */
    public int getThemeResId() {
        if (getIntent() == null) {
            return R.style.AppTheme;
        } else {
            return getIntent().getIntExtra("setTheme", R.style.AppTheme);
        }
    }

    private BroadcastReceiver connectivityReceiver;
    /**
     * The single progress dialog owned by onResult; onCancel dismisses it before a new one
     * replaces it.
     */
    private ProgressDialog progressDialog2;

    /**
     * Builds the dialog but does not show it; any exception or error during construction is logged
     * and null is returned, so callers must check for null.
     */
    public ProgressDialog createProgressDialog(final Context context, String message, boolean cancellable) {

        try {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancellable);
            return progressDialog;
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Pending information types in arrival order, without duplicates; the rotator reads this list
     * directly on each run.
     */
    private List<InformationType> informationTypes = new ArrayList<>();
    private TextView messageView;

    /**
     * Cached after the first successful lookup; returns null while the layout has no
     * message_container.
     */
    private TextView getMessageView() {
        if (messageView == null) {
            ViewGroup messageContainer = (ViewGroup) findViewById(R.id.message_container);

            if (messageContainer != null) {
                // Inflates the banner only into an empty container, so a layout that already
                // supplies a child keeps it.
                if (messageContainer.getChildCount() == 0) {
                    getLayoutInflater().inflate(R.layout.element_no_internet, messageContainer, true);
                }

                messageView = (TextView) messageContainer.findViewById(R.id.information_txt);
                ViewGroup informationContainer = (ViewGroup) messageContainer.findViewById(R.id.information_container);
                informationContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap hides the container without clearing informationTypes.
                        informationContainer.setVisibility(View.GONE);
                    }
                });
            }
        }

        return messageView;
    }

    private List<InformationType> getInformationTypes() {
        if (informationTypes == null) {
            informationTypes = new ArrayList<>();
        }

        return informationTypes;
    }

    // Cycles the shown message through all pending information types
    private class MessageRotator implements Runnable {
        private InformationType informationType;
        private final TextView view;

        public MessageRotator(TextView view) {
            this.view = view;
        }

        public void setInformationType(InformationType informationType) {
            this.informationType = informationType;
        }

        @Override
        public void run() {
            // Hides the banner and stops rescheduling once every type has been hidden.
            if (informationTypes.size() == 0) {
                setMessageVisible(false);
                return;
            } else {
                int i;
                Iterator<InformationType> iterator = informationTypes.iterator();
                // Finds the index of the type shown last; if it is no longer listed, the loop ends
                // at size and the step below wraps to 0.
                for (i = 0; iterator.hasNext(); i++) {
                    InformationType it = iterator.next();
                    if (it.equals(informationType)) {
                        break;
                    }
                }

                // Advances with wrap-around: with [A, B], after A comes index 1 (B), and after B
                // index 2 wraps to 0 (A).
                i += 1;
                if (i >= informationTypes.size()) {
                    i = 0;
                }

                InformationType nextInformationType = informationTypes.get(i);

                setMessageText(nextInformationType.toString());

                // With a single pending type the text stays fixed and the runnable is not posted
                // again; the next showInformation call posts it again.
                if (informationTypes.size() > 1) {
                    setInformationType(nextInformationType);
                    view.postDelayed(this, 2000);
                }
            }
        }
    }

    /**
     * One rotator per activity, bound to the first message view it was given.
     */
    private MessageRotator messageRotator;

    private void showInformationRotation(final TextView view, InformationType informationType) {
        if (view == null) {
            return;
        }

        if (messageRotator == null) {
            messageRotator = new MessageRotator(view);
        }

        messageRotator.setInformationType(informationType);

        // Removing pending posts first keeps only one rotation chain alive, so repeated
        // showInformation calls do not speed up the cycle.
        view.removeCallbacks(messageRotator);
        view.postDelayed(messageRotator, 2000);
    }

    private void setMessageText(String message) {
        TextView view = getMessageView();

        if (view != null) {
            view.setText(message);
        }
    }

    /**
     * Toggles only the container's first child, the banner, and leaves the container itself
     * untouched.
     */
    private void setMessageVisible(boolean isVisible) {
        ViewGroup messageContainer = (ViewGroup) findViewById(R.id.message_container);

        if (messageContainer != null) {
            if (messageContainer.getChildCount() > 0) {
                messageContainer.getChildAt(0).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Dismisses the current progress dialog if it is showing; failures are logged rather than
     * thrown.
     */
    public void onCancel() {
        try {
            if (this.progressDialog2 != null && this.progressDialog2.isShowing()) {
                this.progressDialog2.dismiss();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    protected void showInformation(InformationType informationType) {
        List<InformationType> list = getInformationTypes();
        // A type already pending is not added twice, but its text is still shown at once and the
        // rotation restarts from it.
        if (!list.contains(informationType)) {
            list.add(informationType);
        }

        setMessageText(informationType.toString());
        setMessageVisible(true);
        showInformationRotation(getMessageView(), informationType);
    }

    protected boolean isThemeEnabled() {
        return true;
    }

    /**
     * Removes the first equal entry and stops, since continuing a for-each over the list after a
     * remove would throw ConcurrentModificationException. The banner is hidden here only when
     * nothing is pending; otherwise the rotator moves on at its next run.
     */
    protected void hideInformation(InformationType informationType) {
        for (InformationType type : informationTypes) {
            if (type.equals(informationType)) {
                informationTypes.remove(type);
                break;
            }
        }

        if (informationTypes.size() == 0) {
            setMessageVisible(false);
        }
    }

    public void onResult(String message, boolean cancellable) {
        try {
            onCancel();
            // A null or empty message falls back to the msg_wait string.
            this.progressDialog2 = createProgressDialog(this, FlyTextUtils.isNullOrEmpty(message) ? getString(R.string.msg_wait) : message, cancellable);

            if (this.progressDialog2 != null) {
                this.progressDialog2.show();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    protected void showAlert(int contentId) {
        new AlertDialog.Builder(this).setMessage(contentId).setPositiveButton(getString(R.string.confirm), null).create().show();
    }

    protected void showAlertWithTitle(int titleId, int contentId) {
        new AlertDialog.Builder(this).setTitle(titleId).setMessage(contentId).setPositiveButton(getString(R.string.confirm), null).create().show();
    }

    protected void showAlertMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.confirm), null).create().show();
    }

    protected void showAlertTitled(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.confirm), null).create().show();
    }

    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // Not cancelable, so the dialog closes only through its confirm button.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.confirm), listener).setCancelable(false).create().show();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The theme is set only when the intent carries a "setTheme" extra; otherwise no
            // setTheme call is made.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("setTheme")) {
                setTheme(getThemeResId());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Subclasses can override isThemeEnabled to pass false to FlyApp's init.
        FlyApp.getInstance().init(isThemeEnabled());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profile) {

            StringBuilder stringBuilder = new StringBuilder();

            Runtime runtime = Runtime.getRuntime();
            // Figures are in mebibytes; for example a 64 MB total heap with 16 MB free and 10 MB
            // native gives "58.0/max MB - native:10.0, 48.0", the first number being heap use plus
            // native allocation.
            double mb = 1024 * 1024;
            double use = (runtime.totalMemory() - runtime.freeMemory()) / mb;
            double nativeHeapMB = Debug.getNativeHeapAllocatedSize() / mb;
            stringBuilder.append(String.format(Locale.getDefault(), "%.1f/%.1f MB - native:%.1f, %.1f", use + nativeHeapMB, runtime.maxMemory() / mb, nativeHeapMB, use));

            stringBuilder.append("\r\n");
            if (debugMessages != null) {
                for (String message : debugMessages) {
                    stringBuilder.append(message);
                    stringBuilder.append("\r\n");
                }
            }

            Toast.makeText(this, stringBuilder.toString(), Toast.LENGTH_LONG).show();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Nulls the field after unregistering so the next onResume builds a fresh receiver to
            // register.
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver(this);
            }

            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // On API 33 and later a registration flag is passed, here RECEIVER_NOT_EXPORTED, so
            // other apps cannot send to this receiver; older versions take no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(connectivityReceiver, intentFilter);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    protected void showTwoButtonDialog(String title, String message, String nbtn, DialogInterface.OnClickListener nbtnListener, String pbtn, DialogInterface.OnClickListener pbtnListener) {
        try {
            // Built non-cancelable, so only the negative or positive button closes it; a failure
            // while building or showing is logged.
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton(nbtn, nbtnListener).setPositiveButton(pbtn, pbtnListener).setCancelable(false).create().show();
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    public void showToast(int error, int errorCode, String message) {
        try {
            // The toast text is built by FlyTextUtils.withNetworkCode from the message and both
            // codes.
            Toast.makeText(this, FlyTextUtils.withNetworkCode(message, error, errorCode), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


}
