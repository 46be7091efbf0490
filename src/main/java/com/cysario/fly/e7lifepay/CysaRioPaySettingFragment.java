/*
 * Shows the pay settings list and handles three kinds of row: opening the PIN change page,
 * toggling sound, and wiping the member's data after a confirmation dialog. onAttach reads the
 * member id, builds a CreditCardManager and takes its token. onCreateView then builds the list
 * from that manager's sound setting, so attach must come first. The reset path chains two
 * requests, deleteAll and then resetMember. Once resetMember answers, success or failure, it
 * returns to the terms page and clears the manager.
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
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.e7lifepay.model.CreditCardApi;
import com.cysario.fly.e7lifepay.model.CreditCardApiImpl;
import com.cysario.fly.e7lifepay.model.CreditCardManager;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.teldebex.e7plife.R;

public class CysaRioPaySettingFragment extends BaseFragment {
    private final String className = this.getClass().getName();
    private final CysaRioPayPageEnum page = CysaRioPayPageEnum.Settings;

    /**
     * Created in onCreateView and used only by the reset chain. onDestroyView calls cancel() on
     * it.
     */
    private CreditCardApi recordService;
    private CreditCardManager manager;
    private CysaRioPaySettingsAdapter adapter;

    private CysaRioPayPageListener pageListener;

    private String memberId = "";
    private String token = "";

    public static CysaRioPaySettingFragment newInstance()
    {
        return new CysaRioPaySettingFragment();
    }

    /**
     * Stores the manager and returns this, so the call can be chained after newInstance().
     * onAttach assigns manager again when the fragment attaches.
     */
    public CysaRioPaySettingFragment setWalletStore(CreditCardManager manager) {
        this.manager = manager;
        return this;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recordService = new CreditCardApiImpl();
        View view = inflater.inflate(R.layout.cysario_pay_setting_fragment, container, false);
        setRootView(view);
        setupList();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            pageListener = (CysaRioPayPageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }
        try {
            this.memberId = CysaRioPayConfig.getMemberID();
            // This manager supplies the token for deleteAll and the sound setting read in
            // setupList, and it is cleared at the end of a reset.
            manager = new CreditCardManager(getActivity(), this.memberId);
            this.token = manager.getToken();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getApplication().toString() + " must implement IE7LifePayApp");
        }
    }

    @Override
    public void onDetach() {
        pageListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Exceptions from cancel are only logged, so super.onDestroyView() still runs.
        try {
            if (recordService != null) {
                recordService.cancel();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        super.onDestroyView();
    }

    private void setupList() {
        ListView settings = (ListView) findView(R.id.lv_settings);
        // The adapter is seeded with the stored sound setting, so the list starts from the saved
        // value rather than a default.
        adapter = new CysaRioPaySettingsAdapter(getActivity(), manager.getSettings().isSoundEnable());
        settings.setAdapter(adapter);
        settings.setOnItemClickListener(itemClickListener);
    }

    /**
     * Set as a field initialiser, so it already exists when setupList attaches it to the list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
            // Rows are told apart by item id, not position, so the adapter's ids must equal the
            // CysaRioSettingEnum values.
            if (itemId == CysaRioPaySettingsAdapter.CysaRioSettingEnum.ChangePassword.getValue()) {
                pageListener.showPage(CysaRioPayPageEnum.PinCodeChange);
            } else if (itemId ==  CysaRioPaySettingsAdapter.CysaRioSettingEnum.SoundSwitch.getValue()) {
                // Whatever toggleSwitch returns for the row at position is saved as the sound setting.
                manager.setSoundEnable(adapter.toggleSwitch(position));
            } else if (itemId ==  CysaRioPaySettingsAdapter.CysaRioSettingEnum.Reset.getValue()) {
                // After deleting all data the member is reset and sent back to the terms page,
                // whether or not the reset request succeeds
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.e7lifepay_delete_all_alert)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The platform is read from the config at tap time. memberId and
                                // token are the values captured in onAttach.
                                recordService.deleteAll(CysaRioPayConfig.getPlatform(), memberId, token, new CreditCardApi.DeleteAllCallback() {
                                    @Override
                                    public void onSuccess(int id, Void v, String s,ApiErrorInfo errorInfo) {
                                        // Runs only after deleteAll succeeds. It takes the member
                                        // id from the config again rather than from the memberId
                                        // field.
                                        recordService.resetMember(CysaRioPayConfig.getMemberID(), new CreditCardApi.ResetMemberCallback() {
                                            @Override
                                            public void onSuccess(int id, String identity, String data,ApiErrorInfo errorInfo) {
                                                // Navigation to the terms page is requested before
                                                // clear() runs on the manager. The error branch
                                                // below does the same.
                                                pageListener.showPage(CysaRioPayPageEnum.Terms);
                                                manager.clear();
                                            }

                                            @Override
                                            public void onError(int id, int code, Void errorData,String error) {
                                                pageListener.showPage(CysaRioPayPageEnum.Terms);
                                                manager.clear();
                                            }
                                        });
                                    }

                                    // A failed deleteAll ends the chain here: no reset is sent and
                                    // the page does not change. An error dialog appears only when
                                    // isUnavailable() reports false.
                                    @Override
                                    public void onError(int id, int code, Void errorData,String error) {
                                        try {
                                            if (!isUnavailable()) {
                                                showMessageDialog(StringUtils.getErrorMessage(getContext(), error, id, code));
                                            }
                                        } catch (Exception ex) {
                                            ErrorLogger.log(ex);
                                        }
                                    }
                                });
                            }
                        })
                        .create();
                // Nothing is sent until the positive button is pressed. The negative button has no
                // listener and only closes the dialog.
                alertDialog.show();
            }
        }
    };
}
