/*
 * Lets the user switch push notifications on or off and choose a notification channel. Both
 * choices are stored through FcmPreferences. After each change, FcmRegisterService is started so
 * that registration follows the new settings, and onStop starts it again. onCreateView binds the
 * views and listeners; onActivityCreated then loads the saved toggle state and channel label into
 * them.
 */
package com.cysario.fly.membercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.fcm.FcmRegisterService;
import com.teldebex.e7plife.R;

public class SubscriptionFragment extends BaseFragment {

    private ToggleButton subscriptionToggle;
    private RelativeLayout channelLayout;
    private TextView channelText;

    public static SubscriptionFragment newInstance(int pageTheme) {
        SubscriptionFragment subscriptionFragment = new SubscriptionFragment();
        subscriptionFragment.setPageTheme(pageTheme);
        return subscriptionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The themed inflater applies the page theme passed to newInstance to this layout.
        LayoutInflater themedInflater = createThemedInflater(getActivity(),
                getPageTheme());
        View rootView = themedInflater.inflate(
                R.layout.member_center_subscription_fragment, container, false);
        setRootView(rootView);

        try {
            subscriptionToggle = (ToggleButton) findCachedView(R.id.tb_subscription);
            channelLayout = (RelativeLayout) findCachedView(R.id.rl_channel);
            channelText = (TextView) findCachedView(R.id.tv_channel);

            // The channel row is shown only while notifications are enabled. Each toggle change
            // saves the flag before starting the service, so the service reads the new value.
            subscriptionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    try {
                        FcmPreferences.setFcmEnabled(isChecked);
                        channelLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                        // Refresh FCM
                        Intent fcmIntent = new Intent(getActivity(), FcmRegisterService.class);
                        getActivity().startService(fcmIntent);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            channelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChannelDialog();
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Refresh FCM
            Intent fcmIntent = new Intent(getActivity(), FcmRegisterService.class);
            getActivity().startService(fcmIntent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void showChannelDialog() {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

            final String currentSubscription = FcmPreferences.getSubscription();

            // The value and label arrays are parallel: an index found in the values array picks
            // the matching entry in the labels array.
            final String[] values = getResources().getStringArray(R.array.pref_fcm_value);
            // If the saved value is not found, the index stays -1, so the dialog opens with
            // nothing preselected. If the value appears more than once, the loop keeps the last
            // match.
            int selected = -1;
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(currentSubscription)) {
                    selected = i;
                }
            }

            final String[] labels = getResources().getStringArray(R.array.pref_fcm_list);

            mBuilder.setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String newSubscription = values[which];
                    // Picking the channel that is already saved just dismisses the dialog. A
                    // different pick updates the label, saves the value and restarts the service.
                    if (!currentSubscription.equals(newSubscription)) {

                        setChannelText(labels[which]);

                        FcmPreferences.setSubscription(newSubscription);

                        // Refresh FCM
                        Intent fcmIntent = new Intent(getActivity(), FcmRegisterService.class);
                        getActivity().startService(fcmIntent);
                    }

                    dialog.dismiss();
                }
            });

            mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            mBuilder.setTitle(R.string.pref_gcm);

            AlertDialog dlg = mBuilder.create();
            dlg.show();

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            boolean fcmEnabled = FcmPreferences.isFcmEnabled();

            // The listener is attached in onCreateView, before this runs. If the saved flag
            // differs from the toggle's current state, setChecked therefore fires the listener,
            // which saves the flag again and starts the service.
            subscriptionToggle.setChecked(fcmEnabled);
            channelLayout.setVisibility(fcmEnabled ? View.VISIBLE : View.GONE);

            syncChannelSelection();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void syncChannelSelection() {
        try {
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
            String currentSubscription = FcmPreferences.getSubscription();

            String[] values = getResources().getStringArray(R.array.pref_fcm_value);
            int selected = -1;
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(currentSubscription)) {
                    selected = i;
                }
            }

            // When the saved value matches no entry, the label is left as the layout set it.
            if (selected > -1) {
                String[] labels = getResources().getStringArray(R.array.pref_fcm_list);

                setChannelText(labels[selected]);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Any failure to set the text, for example before the views are bound, is logged and not
     * thrown.
     */
    public void setChannelText(String channelText) {
        try {
            this.channelText.setText(channelText);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
