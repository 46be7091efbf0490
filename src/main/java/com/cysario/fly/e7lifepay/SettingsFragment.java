/*
 * Shows the wallet settings list and acts on a tapped row by its item id: opening the PIN change
 * page, toggling the stored sound setting, or resetting the wallet after confirmation. onAttach
 * resolves the host listener, member id, storage and device key, and onCreateView creates the API
 * client and builds the list from the stored sound flag. A reset confirmed in a dialog first
 * verifies the PIN with the device key; on success it asks the server to remove the member's
 * credit card and then navigates to the terms page and clears local storage, whether the removal
 * succeeded or failed. The client is released in onDestroyView.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentApi;
import com.cysario.fly.e7lifepay.model.PaymentApiClient;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.teldebex.e7plife.R;

public class SettingsFragment extends BaseFragment {
    private String TAG = this.getClass().getName();
    private CysaRioPayPageEnum thisPage = CysaRioPayPageEnum.Settings;
    private PaymentViewListener listener;

    /**
     * Supplies the sound setting, persists toggles and is wiped on reset; onAttach assigns a new
     * storage for the current member.
     */
    private CysaRioPayStorage manager;
    private CysaRioPaySettingsAdapter settingsAdapter;

    private String memberId = "";
    private String accessToken = "";
    private PaymentApi repository;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Returns this so it can be chained after newInstance; a later onAttach replaces the storage
     * set here.
     */
    public SettingsFragment setManager(CysaRioPayStorage manager) {
        this.manager = manager;

        return this;
    }

    private void setupList() {
        ListView settingList = (ListView) findCachedView(R.id.lv_settings);
        // The sound row starts from the stored flag; manager is non-null here because onAttach
        // runs before onCreateView.
        settingsAdapter = new CysaRioPaySettingsAdapter(getActivity(), manager.getSetting().isSoundEnable());
        settingList.setAdapter(settingsAdapter);
        settingList.setOnItemClickListener(itemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One client per created view, released in onDestroyView; the reset flow uses it, so a
        // reset started from this view goes through this client.
        repository = new PaymentApiClient();

        View view = inflater.inflate(R.layout.cysario_pay_setting_fragment, container, false);
        setRootView(view);
        setupList();
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            if (repository != null) {
                repository.release();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement PaymentViewListener, since row taps and the reset
            // flow navigate through it.
            listener = (PaymentViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }

        try {
            // The member id and the device key read here are the credentials sent with the PIN
            // check during reset.
            memberId = CysaRioPayConfig.getMemberID();
            manager = new CysaRioPayStorage(getActivity(), memberId);
            accessToken = manager.getDeviceKey();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getApplication().toString() + " must implement IE7LifePayApp");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Rows are matched by adapter item id, not by position, so the adapter's ids must
            // equal the CysaRioSettingEnum values.
            if (id == CysaRioPaySettingsAdapter.CysaRioSettingEnum.ChangePassword.getValue()) {
                listener.navigateToPage(CysaRioPayPageEnum.PinCodeChange);
            } else if (id == CysaRioPaySettingsAdapter.CysaRioSettingEnum.SoundSwitch.getValue()) {
                // toggleSwitch flips the row at this position and returns the new state, which is
                // persisted so the next list build starts from it.
                manager.setSoundOn(settingsAdapter.toggleSwitch(position));
            } else if (id == CysaRioPaySettingsAdapter.CysaRioSettingEnum.Reset.getValue()) {
                // The reset needs explicit confirmation; the cancel button has no listener, so it
                // only dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.e7lifepay_delete_all_alert)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Card removal and local clearing happen only after the server
                                // accepts this PIN check; on failure an alert is shown if the page
                                // is still available and nothing is removed.
                                repository.verifyPin(CysaRioPayConfig.getPlatform(), memberId, accessToken, new PaymentApi.VoidCallback() {
                                    @Override
                                    public void onFailure(int httpStatus, int errorCode, Void aVoid, String message) {
                                        try {
                                            if (!isPageUnavailable()) {
                                                showAlert(FlyTextUtils.getErrorMessage(getContext(), message, httpStatus, errorCode));
                                            }
                                        } catch (Exception ex) {
                                            LogUtils.logException(ex);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int httpStatus, Void aVoid, String message, ResponseInfo responseInfo) {
                                        // The member id is read again from config here, not taken
                                        // from the field filled during attach.
                                        repository.removeCreditCard(CysaRioPayConfig.getMemberID(), new PaymentApi.StringCallback() {
                                            @Override
                                            public void onFailure(int httpStatus, int errorCode, Void aVoid, String message) {
                                                // Both outcomes lead to the same end: go to the
                                                // terms page if still attached, then clear local
                                                // storage; the null check covers a callback that
                                                // arrives after onDetach.
                                                if (listener != null) {
                                                    listener.navigateToPage(CysaRioPayPageEnum.Terms);
                                                }
                                                // Local data is cleared even when the server-side
                                                // removal failed.
                                                manager.clearAll();
                                            }

                                            @Override
                                            public void onSuccess(int httpStatus, String s, String message, ResponseInfo responseInfo) {
                                                if (listener != null) {
                                                    listener.navigateToPage(CysaRioPayPageEnum.Terms);
                                                }
                                                manager.clearAll();
                                            }
                                        });
                                    }
                                });
                            }
                        })
                        .create().show();
            }

        }
    };

}
