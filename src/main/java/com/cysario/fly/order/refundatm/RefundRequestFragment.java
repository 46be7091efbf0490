/*
 * Lays out the refund request form, enables submit only while the inputs are valid, and hands them
 * to a RefundRequestPresenter. newInstance seeds the arguments bundle. onCreateView reads that
 * bundle to choose the receive section (a yes/no choice when is24H is set, otherwise receiver
 * fields unless the order is to a shop) and to restore earlier inputs. onActivityCreated then
 * creates the presenter with the cached reason list. The presenter opens the reason picker through
 * showReasons, and calls showSubmitted to move on to RefundConfirmFragment. onDestroy calls
 * presenter.onComplete.
 */
package com.cysario.fly.order.refundatm;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.refund.model.ApiReturnTypeList;
import com.cysario.fly.order.refund.model.ReturnReasonDTO;
import com.cysario.fly.widget.ObjectListAdapter;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

/**
 * Refund request form. The user picks a reason, optionally types an other-reason, and gives
 * receiver details. Inputs are kept in the bundle from getArguments() so they can be restored.
 */
public class RefundRequestFragment extends ProgressFragment implements ReturnReasonView {

    private TextView reasonView;
    private LinearLayout receiveOptionsLayout;
    private LinearLayout receiveYesLayout;
    private LinearLayout receiveNoLayout;
    private RadioGroup receiveRadioGroup;
    private EditText receiverNameInput;
    private EditText receiverAddressInput;
    private TextView receiveNoInfo;
    private PopDialog reasonDialog;
    private RefundRequestPresenter presenter;
    private ObjectListAdapter<ReturnReasonDTO> reasonAdapter;
    /**
     * -1 means no reason is picked yet; it is passed to the adapter as the selected row. It is not
     * written to the arguments, so a recreated fragment starts at -1 even when a reason text is
     * restored.
     */
    private int selectedReasonIndex = -1;
    private Button submitButton;
    private EditText otherReasonInput;
    private String orderId;
    /**
     * Set from "is24H" in onCreateView; it switches the layout, the radio check in isInputValid,
     * and which receiver values showSubmitted sends.
     */
    boolean isWithin24Hours = false;

    /**
     * Attached only to otherReasonInput; after each edit it recomputes whether submit is enabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                boolean isValid = isInputValid();
                submitButton.setEnabled(isValid);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Registered only when isWithin24Hours; it re-checks validity, since a choice now exists, and
     * shows the panel that matches the checked button.
     */
    private RadioGroup.OnCheckedChangeListener receiveChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            boolean isValid = isInputValid();
            submitButton.setEnabled(isValid);

            // Any other id leaves both panels as they were.
            switch (checkedId) {
                case R.id.radioButton_y:
                    receiveNoLayout.setVisibility(View.GONE);
                    receiveYesLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.radioButton_n:
                    receiveYesLayout.setVisibility(View.GONE);
                    receiveNoLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Returns false when no reason text is set, when the other-reason field is visible but empty,
     * or when within 24 hours and no radio button is checked. For example, reason set, other field
     * visible with "abc", and is24H off gives true. Receiver name and address are not checked
     * here; showSubmitted checks them.
     */
    private boolean isInputValid() {
        boolean isValid = true;
        try {
            String reason = reasonView.getText().toString();
            if (reason.length() == 0) {
                isValid = false;
            } else if (otherReasonInput.getVisibility() == View.VISIBLE) {
                if (otherReasonInput.getText().toString().length() == 0) {
                    isValid = false;
                }
            }

            if (isWithin24Hours) {
                if (receiveRadioGroup.getCheckedRadioButtonId() == View.NO_ID) {
                    isValid = false;
                }
            }
        } catch (Exception e) {
            // On an exception the result is whatever was decided before it, which is true if
            // nothing had failed yet.
            LogUtils.logException(e);
        }
        return isValid;
    }

    // 隱藏小鍵盤
    private void hideKeyboard(View view) {
        try {
            // A null activity or window token ends up in the catch, and the keyboard stays open.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    /**
     * Writes straight into getArguments(), so it depends on the fragment already holding an
     * arguments bundle. "isReceive" is not set here, so a fresh form reads -1 and leaves the radio
     * group unchecked.
     */
    public static RefundRequestFragment newInstance(String oid, boolean isToShop, boolean isChannel, boolean isGroup, boolean isExpressCSV, boolean isWithin24H, ApiReturnTypeList returnType, String name, String address, int pageTheme) {
        RefundRequestFragment fragment = new RefundRequestFragment();

        fragment.setPageTheme(pageTheme);

        Bundle bundle = fragment.getArguments();
        bundle.putString("oid", oid);
        // The key is spelled "isToshop", and every read below uses that same spelling.
        bundle.putBoolean("isToshop", isToShop);
        // Empty reason and other-reason mean a fresh form. cacheReason starts as an empty list for
        // onActivityCreated.
        bundle.putString("reason", "");
        bundle.putString("other", "");
        bundle.putSerializable("cacheReason", new ArrayList<ReturnReasonDTO>());
        bundle.putSerializable("returnType", returnType);
        bundle.putBoolean("isCP", isChannel);
        bundle.putBoolean("isCG", isGroup);
        bundle.putBoolean("isCSV", isExpressCSV);
        bundle.putBoolean("is24H", isWithin24H);
        bundle.putString("address", address);
        bundle.putString("name", name);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_refund_request_fragment, container, false);
        setRootView(v);

        try {
            submitButton = (Button) v.findViewById(R.id.btn);
            TextView orderNoView = (TextView) v.findViewById(R.id.tv_oid);
            otherReasonInput = (EditText) v.findViewById(R.id.et_other);

            reasonView = (TextView) v.findViewById(R.id.tv_select);
            receiveOptionsLayout = (LinearLayout) v.findViewById(R.id.ll_is_receive);
            receiveRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
            receiveYesLayout = (LinearLayout) v.findViewById(R.id.ll_is_receive_y);
            receiveNoLayout = (LinearLayout) v.findViewById(R.id.ll_is_receive_n);

            receiverNameInput = (EditText) v.findViewById(R.id.et_receiver_name);
            receiverAddressInput = (EditText) v.findViewById(R.id.et_receiver_address);

            receiveNoInfo = (TextView) v.findViewById(R.id.tv_is_receive_n_info);

            isWithin24Hours = getArguments().getBoolean("is24H", false);

            // Within 24 hours the yes/no choice is shown, with both detail panels hidden until a
            // button is checked or restored.
            if (isWithin24Hours) {
                receiveOptionsLayout.setVisibility(View.VISIBLE);
                receiveYesLayout.setVisibility(View.GONE);
                receiveNoLayout.setVisibility(View.GONE);

                String receiverInfo = getResources().getString(R.string.is_receive_product_n_info);
                // The string resource is parsed with Html.fromHtml, so any markup it holds is
                // rendered.
                receiveNoInfo.setText(Html.fromHtml(receiverInfo));

                String workingAddress = getArguments().getString("address", "");
                String workingName = getArguments().getString("name", "");

                receiverNameInput.setText(workingName);
                receiverAddressInput.setText(workingAddress);

                // Restores the choice saveInputs stored: 0 checks "no", 1 checks "yes", and a
                // missing key (-1) leaves nothing checked.
                int isReceive = getArguments().getInt("isReceive", -1);
                if (isReceive == 0) {
                    receiveRadioGroup.check(R.id.radioButton_n);
                    receiveYesLayout.setVisibility(View.GONE);
                    receiveNoLayout.setVisibility(View.VISIBLE);
                } else if (isReceive == 1) {
                    receiveRadioGroup.check(R.id.radioButton_y);
                    receiveNoLayout.setVisibility(View.GONE);
                    receiveYesLayout.setVisibility(View.VISIBLE);
                }

                // The listener is added after the restoring check() calls, so those calls do not
                // trigger it; the button state is computed later, after the reason is restored.
                receiveRadioGroup.setOnCheckedChangeListener(receiveChangeListener);
            } else {
                receiveOptionsLayout.setVisibility(View.GONE);
                receiveYesLayout.setVisibility(View.GONE);
                receiveNoLayout.setVisibility(View.GONE);

                // Outside the 24-hour case there is no choice: receiver fields are shown only when
                // the order is not to a shop, and they are pre-filled only when isCSV is false.
                boolean isToShop = getArguments().getBoolean("isToshop", false);
                if (isToShop) {
                    receiveYesLayout.setVisibility(View.GONE);
                } else {
                    receiveYesLayout.setVisibility(View.VISIBLE);

                    boolean isCSV = getArguments().getBoolean("isCSV", false);
                    if (!isCSV) {
                        String workingAddress = getArguments().getString("address", "");
                        String workingName = getArguments().getString("name", "");

                        receiverNameInput.setText(workingName);
                        receiverAddressInput.setText(workingAddress);
                    }
                }
            }

            // Starts disabled. The restore below, the listeners and the reason picker decide when
            // it turns on.
            submitButton.setEnabled(false);
            // Receiver name and address get no watcher, so typing in them never changes the button
            // state.
            otherReasonInput.addTextChangedListener(textWatcher);

            orderId = getArguments().getString("oid", "");
            String orderNo = getString(R.string.order_refund_request_oid, orderId);
            orderNoView.setText(orderNo);

            String selectedReason = getArguments().getString("reason", "");
            String otherReason = getArguments().getString("other", "");

            reasonView.setText(selectedReason);
            // A non-empty saved other-reason makes the field visible again. saveInputs stores ""
            // for a hidden field and also for a visible empty one, so in both cases the field
            // comes back hidden.
            if (FlyTextUtils.isNullOrEmpty(otherReason)) {
                otherReasonInput.setVisibility(View.GONE);
            } else {
                otherReasonInput.setVisibility(View.VISIBLE);
                otherReasonInput.setText(otherReason);
            }
            // Recomputed once the restored reason and other-reason are in place; for example, a
            // restored reason with no other-reason and is24H off enables the button.
            submitButton.setEnabled(isInputValid());

            reasonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // presenter is created in onActivityCreated, after this view exists; a
                        // click while it is still null is caught and logged.
                        presenter.openReasonPicker();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only the two receiver fields are checked for focus; focus in
                        // otherReasonInput leaves the keyboard up.
                        hideKeyboardForFocusedField();
                        String reason = reasonView.getText().toString();
                        // A hidden other-reason field sends "", even if text is still in it from
                        // an earlier pick.
                        String otherReason = otherReasonInput.getVisibility() == View.VISIBLE ? otherReasonInput.getText().toString() : "";
                        presenter.submitRefund(orderId, reason, otherReason);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Lets the presenter release what it holds; a presenter that was never created only
            // produces a logged exception.
            presenter.onComplete();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Stores the reason, other-reason and, within 24 hours, the receive choice in the arguments so
     * that onCreateView can restore them after the view is rebuilt.
     */
    public void saveInputs() {
        try {
            String reason = reasonView.getText().toString();
            String otherReason = otherReasonInput.getVisibility() == View.VISIBLE ? otherReasonInput.getText().toString() : "";

            getArguments().putString("reason", reason);
            getArguments().putString("other", otherReason);

            if (isWithin24Hours) {
                // Any state other than "no" checked counts as receive, so with no button checked 1
                // is stored.
                boolean isReceive = receiveRadioGroup.getCheckedRadioButtonId() == R.id.radioButton_n ? false : true;
                getArguments().putInt("isReceive", isReceive ? 1 : 0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Only one field is handled, name first; if neither receiver field has focus nothing happens.
     */
    private void hideKeyboardForFocusedField() {
        if (receiverNameInput != null && receiverNameInput.isFocused()) {
            hideKeyboard(receiverNameInput);
        } else if (receiverAddressInput != null && receiverAddressInput.isFocused()) {
            hideKeyboard(receiverAddressInput);
        }
    }

    @Override
    public void showReasons(ArrayList<ReturnReasonDTO> reasons) {
        try {
            // The adapter is built once; later calls swap in the new list and reapply the current
            // selection.
            if (this.reasonAdapter == null) {
                this.reasonAdapter = new ObjectListAdapter<ReturnReasonDTO>(getActivity(), reasons, selectedReasonIndex) {
                    @Override
                    public String getLabel(ReturnReasonDTO item) {
                        try {
                            return item.getReasonText();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        return "";
                    }
                };
            } else {
                this.reasonAdapter.setItems(reasons);
                this.reasonAdapter.setSelectedPosition(selectedReasonIndex);
                this.reasonAdapter.notifyDataSetChanged();
            }

            // The dialog is built once and reused; title, adapter and button listeners are set
            // again on every call.
            if (reasonDialog == null) {
                reasonDialog = new PopDialog(getActivity());
                reasonDialog.setCanceledOnTouchOutside(true);
            }

            reasonDialog.setTitleText(getString(R.string.order_refund_request_reason));
            reasonDialog.setAdapter(reasonAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ReturnReasonDTO item = reasonAdapter.getItem(position);


                        // The item decides whether the other-reason field shows; hiding it keeps
                        // its text, but that text is neither saved nor sent while hidden.
                        if (item.isNeedOtherReason()) {
                            otherReasonInput.setVisibility(View.VISIBLE);
                        } else {
                            otherReasonInput.setVisibility(View.GONE);
                        }

                        String label = reasonAdapter.getLabel(item);
                        // Stored so the next showReasons marks this row as selected.
                        selectedReasonIndex = position;
                        reasonView.setText(label);

                        // Checked after the visibility change, since a newly shown empty
                        // other-reason field makes the form invalid.
                        boolean isValid = isInputValid();
                        submitButton.setEnabled(isValid);
                        reasonDialog.dismiss();

                        try {
                            AnalyticsTracker.sendEventWithParam("退貨申請", "選擇項目", "label", label);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            reasonDialog.setCancelButton(getString(R.string.button_custom_dialog_cancel), new PopDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(PopDialog dialog) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            // Avoids calling show on a dialog that is already open.
            if (reasonDialog != null && !reasonDialog.isShowing()) {
                reasonDialog.show();
            }

            // Caches the list so onActivityCreated can hand it to a new presenter when the fragment is recreated.
            getArguments().putSerializable("cacheReason", reasons);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // newInstance stores an empty list and showReasons later overwrites it, so a recreated
            // fragment passes the last fetched reasons to the new presenter.
            ArrayList<ReturnReasonDTO> cacheReason = (ArrayList<ReturnReasonDTO>) getArguments().getSerializable("cacheReason");
            if (presenter != null) {
                // onActivityCreated can run again, so the old presenter is completed before it is
                // replaced.
                presenter.onComplete();
            }
            presenter = new ReturnReasonPresenterImpl(this, ModelFactory.createRefundItemModel(), cacheReason);
            boolean isToShop = getArguments().getBoolean("isToshop", false);
            presenter.setToShop(isToShop);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Saves inputs first, so if validation below stops here or the user comes back, the form can
     * be restored.
     */
    @Override
    public void showSubmitted(String code, String data) {
        try {
            saveInputs();
            Bundle bundle = getArguments();
            boolean isToshop = bundle.getBoolean("isToshop", false);
            boolean isCp = bundle.getBoolean("isCP", false);
            boolean isCg = bundle.getBoolean("isCG", false);

            boolean isReceive = false;
            int isReceiveType = -1;
            // isReceiveType stays -1 outside the 24-hour case; inside it the value is 1 unless
            // "no" is checked, so with nothing checked it is 1 and the name and address become
            // required.
            if (isWithin24Hours) {
                isReceive = receiveRadioGroup.getCheckedRadioButtonId() == R.id.radioButton_n ? false : true;
                isReceiveType = isReceive ? 1 : 0;
            }

            ApiReturnTypeList returnType = (ApiReturnTypeList) getArguments().getSerializable("returnType");

            String workingAddress = "";
            String workingName = "";

            // Name and address are required when within 24 hours with receive chosen, or outside
            // it when the order is not to a shop; otherwise both stay "" for the next page.
            if (isWithin24Hours) {
                if (isReceive) {
                    workingName = receiverNameInput.getText().toString();
                    workingAddress = receiverAddressInput.getText().toString();

                    if (FlyTextUtils.isNullOrEmpty(workingName)) {
                        // Returns without navigating; the inputs saved above stay in the
                        // arguments.
                        showAlert("請輸入收件人姓名");
                        return;
                    }

                    if (FlyTextUtils.isNullOrEmpty(workingAddress)) {
                        showAlert("請輸入收件人地址");
                        return;
                    }
                }
            } else if (!isToshop) {
                workingName = receiverNameInput.getText().toString();
                workingAddress = receiverAddressInput.getText().toString();

                if (FlyTextUtils.isNullOrEmpty(workingName)) {
                    showAlert("請輸入收件人姓名");
                    return;
                }

                if (FlyTextUtils.isNullOrEmpty(workingAddress)) {
                    showAlert("請輸入收件人地址");
                    return;
                }
            }

            // The confirm page gets the server's code and data, the flags and the receiver values;
            // the pending count is copied to it and also passed to replaceFragment.
            ProgressFragment submitFragment = RefundConfirmFragment.newInstance(code, data, isToshop, isCp, isCg, returnType, workingName, workingAddress, getPageTheme(), isWithin24Hours, isReceiveType);
            submitFragment.setPendingCount(getPendingCount());

            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), submitFragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_refund_confirm_title);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Reports an app view under the current action bar title.
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
