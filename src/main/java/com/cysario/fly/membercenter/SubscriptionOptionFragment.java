/*
 * Shows a notification settings page: a toggle turns push notifications on or off, and a row opens
 * a single-choice dialog for picking a channel. Both the toggle and the dialog save their choice
 * through FcmPreferences and then start FcmRegisterService so it can act on the new setting, and
 * onStop starts that service again. onCreateView finds and caches the views, and onActivityCreated
 * then fills them from stored state, so that order is required. Channel values and their display
 * labels come from two string arrays that are matched by index.
 */
package com.cysario.fly.membercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.fcm.FcmRegisterService;
import com.teldebex.e7plife.R;

public class SubscriptionOptionFragment extends BaseFragment {
	private ToggleButton subscriptionToggle;
	private RelativeLayout channelLayout;
	private TextView channelText;

	public static SubscriptionOptionFragment newInstance(int pageTheme) {
		SubscriptionOptionFragment fragment = new SubscriptionOptionFragment();
		fragment.setPageTheme(pageTheme);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The page theme given to newInstance is applied here through a themed inflater, so the
		// layout takes that theme's styles.
		LayoutInflater localInflater = createThemedInflater(getActivity(), getPageTheme());
		final View view = localInflater.inflate(R.layout.member_center_subscription_fragment, container, false);
		setRootView(view);
		try {
			subscriptionToggle = (ToggleButton) findCachedView(R.id.tb_subscription);
			channelLayout = (RelativeLayout) findCachedView(R.id.rl_channel);
			channelText = (TextView) findCachedView(R.id.tv_channel);
			subscriptionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// If setChecked in onActivityCreated changes the toggle's state, this
						// listener fires too, writing the same value back and starting the service
						// once more.
						FcmPreferences.setFcmEnabled(isChecked);
						channelLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						Intent intent = new Intent(getActivity(), FcmRegisterService.class);
						getActivity().startService(intent);
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
			});
			channelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showChannelDialog();
				}
			});
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			boolean enabled = FcmPreferences.isFcmEnabled();
			subscriptionToggle.setChecked(enabled);
			channelLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
			loadChannelState();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// The service starts on every stop, whether or not any setting changed while the page
			// was visible.
			Intent intent = new Intent(getActivity(), FcmRegisterService.class);
			getActivity().startService(intent);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void loadChannelState() {
		try {
			PreferenceManager.getDefaultSharedPreferences(getActivity());
			String currentSelect = FcmPreferences.getSubscription();
			String[] channels = getResources().getStringArray(R.array.pref_fcm_value);

			// The loop keeps the last match, so a value listed twice resolves to its later index.
			// It stays -1 when the stored value is absent, and the label then keeps its layout
			// text.
			int index = -1;
			for (int i = 0; i < channels.length; i++) {
				if (channels[i].equals(currentSelect)) {
					index = i;
				}
			}

			if (index > -1) {
				String[] channelTexts = getResources().getStringArray(R.array.pref_fcm_list);
				// The label array is read at the value's index, so it must have at least as many
				// entries as the value array.
				setChannelText(channelTexts[index]);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public void setChannelText(String text) {
		try {
			channelText.setText(text);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void showChannelDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final String currentSelect = FcmPreferences.getSubscription();
			final String[] values = getResources().getStringArray(R.array.pref_fcm_value);
			// A top of -1 opens the dialog with no item checked.
			int top = -1;
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(currentSelect)) {
					top = i;
				}
			}
			final String[] channels = getResources().getStringArray(R.array.pref_fcm_list);
			builder.setSingleChoiceItems(channels, top, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String selected = values[which];

							// currentSelect was captured when the dialog was built. Picking the
							// already-stored channel only closes the dialog, without saving or
							// starting the service.
							if (!currentSelect.equals(selected)) {
								setChannelText(channels[which]);
								FcmPreferences.setSubscription(selected);
								Intent intent = new Intent(getActivity(), FcmRegisterService.class);
								getActivity().startService(intent);
							}

							dialog.dismiss();
						}
					}
			);

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}
			);

			builder.setTitle(R.string.pref_gcm);

			builder.create().show();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
