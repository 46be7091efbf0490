/*
 * Lets the user type in gift recipients, each a name plus a phone number or email and a gift
 * count, and lists them in a RecyclerView through SendGiftFriendAdapter. Shared state lives in the
 * arguments bundle: "data" holds the total, "scount" the remaining figure, and "flist" the list or
 * an EmptyDTO placeholder. newInstance fills the bundle. onCreateView builds the views and the
 * adapter, onActivityCreated loads the list and totalCount into the adapter, and
 * onCreateOptionsMenu binds the edit menu items. A reusable dialog adds entries, and edit mode
 * drops the rows left unselected. Confirming sends every row to the target
 * SelectGiftFriendFragment and navigates back.
 */
package com.cysario.fly.mgm.send.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.send.SelectGiftFriendFragment;
import com.cysario.fly.order.model.EmptyDTO;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;

public class SendGiftFriendInputFragment extends ProgressFragment {

    /**
     * Filled from the "data" value when onActivityCreated runs and stays 0 until then. It is the second figure
     * passed to updateCounts everywhere.
     */
    private int totalCount = 0;
    /**
     * The gift count chosen in the add dialog. resetInputs sets it to 0, and the plus and minus
     * listeners keep it between 0 and maxCount.
     */
    private int selectedCount = 0;
    /**
     * Computed in resetInputs as totalCount minus the adapter's total minus the "scount" value.
     * For example, 10 - 3 - 2 gives 5. When it is 0 or less, plus cannot raise selectedCount.
     */
    private int maxCount;
    /**
     * Stays null until showAddFriendDialog first runs. After that the same dialog and its views
     * are reused.
     */
    private Dialog inputDialog;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private TextView emptyAddFriendView;
    private TextView selectedCountView;
    private TextView availableCountView;
    private Button confirmButton;
    private MenuItem editMenuItem;
    private MenuItem finishEditMenuItem;
    private FloatingActionButton addFriendFab;
    // dialog components
    private TextView nameErrorView;
    private EditText nameEditText;
    private TextView valueErrorView;
    private EditText valueEditText;
    private ImageView minusIcon;
    private ImageView plusIcon;
    private TextView countView;
    private TextView addButton;
    private TextView cancelButton;
    private SendGiftFriendAdapter adapter;

    /**
     * Both callbacks show the adapter's figure plus the "scount" value as the selected count. For
     * example, a total of 3 with scount 2 shows 5, next to totalCount.
     */
    SendGiftFriendAdapter.SelectionListener countListener = new SendGiftFriendAdapter.SelectionListener() {
        @Override
        public void onTotalChanged(int total) {
            try {
                updateCounts(total + getRemainingCount(), totalCount);

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onCountChanged(int count) {
            try {
                updateCounts(count + getRemainingCount(), totalCount);

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Closes the dialog without adding anything. The fields are cleared by resetInputs the next
     * time the dialog opens.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                inputDialog.dismiss();
                trackDialogEvent("取消");

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * On valid input this builds a friend with the current selectedCount and adds it. The dialog
     * stays open when validation fails.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String name = nameEditText.getText().toString();
                String value = valueEditText.getText().toString();
                if (validateInputs(name, value)) {
                    // hide keyboard...
                    hideKeyboard(nameEditText);

                    SendGiftFriendDTO friend = new SendGiftFriendDTO();
                    friend.setCount(selectedCount);
                    // Any value that passed validation but is not a 10-digit number starting with
                    // 09, such as "a@b", is stored as Email. "0912345678" is stored as Phone.
                    boolean isPhone = value.matches("^09[0-9]{8}$");
                    friend.setType(isPhone ? FriendTypeEnum.Phone : FriendTypeEnum.Email);
                    friend.setValue(value);
                    friend.setName(name);

                    addFriend(friend);
                    inputDialog.dismiss();
                }

                // Sent on every tap, whether or not the input was valid.
                trackDialogEvent("加入送禮清單");

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    private void hideKeyboard(View v) {
        // getActivity() must be non-null here; the keyboard is closed through the window token of
        // the given view.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Every value is written into the arguments, so it lives in the bundle rather than in fields.
     * The "scount" value is availableCount minus the count of each listed friend. For example, 8
     * minus counts 3 and 2 gives 3.
     */
    public static SendGiftFriendInputFragment newInstance(ArrayList<SendGiftFriendDTO> friendList, int totalCount, int availableCount, int theme) {
        SendGiftFriendInputFragment viewer = new SendGiftFriendInputFragment();
        viewer.setPageTheme(theme);
        viewer.setTotalCount(totalCount);
        viewer.setFriendList(friendList);
        viewer.setAllowedCount(availableCount);

        int remainingCount = availableCount;
        if (friendList != null) {
            for (SendGiftFriendDTO friend : friendList)
                remainingCount -= friend.getCount();
        }
        viewer.setRemainingCount(remainingCount);
        return viewer;
    }

    /**
     * Runs before each showing of the dialog. It needs the dialog views and the adapter to exist
     * already.
     */
    private void resetInputs() {
        try {
            selectedCount = 0;
            // The adapter total is subtracted first and the "scount" value second, to give the
            // ceiling for plus.
            int allowedCount = totalCount - adapter.getTotalCount();
            maxCount = allowedCount - getRemainingCount();
            // reset the input fields to initial state
            nameEditText.setText("");
            valueEditText.setText("");
            countView.setText(String.valueOf(selectedCount));
            minusIcon.setVisibility(View.GONE);
            countView.setActivated(false);
            plusIcon.setActivated(false);
            nameErrorView.setVisibility(View.GONE);
            valueErrorView.setVisibility(View.GONE);
            // The add button stays disabled until textWatcher finds both fields valid.
            addButton.setEnabled(false);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Both fields are always checked, so both error labels can show at once. A value passes if it
     * is 09 followed by 8 digits, or has at least one character on each side of an @ as in "x@y".
     */
    private boolean validateInputs(String name, String value) {
        boolean valid = true;
        try {
            nameErrorView.setVisibility(View.GONE);
            valueErrorView.setVisibility(View.GONE);

            if (FlyTextUtils.isNullOrEmpty(name)) {
                nameErrorView.setText(R.string.mgm_add_name_err);
                nameErrorView.setVisibility(View.VISIBLE);
                valid = false;
            }
            if (FlyTextUtils.isNullOrEmpty(value)) {
                valueErrorView.setText(R.string.mgm_add_value_err_empty);
                valueErrorView.setVisibility(View.VISIBLE);
                valid = false;

            } else if (!value.matches("^09[0-9]{8}$") && !value.matches(".+?@.+")) {
                valueErrorView.setText(R.string.mgm_add_value_err);
                valueErrorView.setVisibility(View.VISIBLE);
                valid = false;
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return valid;
    }

    /**
     * Runs on each edit to either field and re-validates both. This shows the error labels as the
     * user types and enables the add button only for valid input.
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
                String name = nameEditText.getText().toString();
                String value = valueEditText.getText().toString();
                addButton.setEnabled(validateInputs(name, value));

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    private View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The count rises only below maxCount. The minus icon and the activated states are
                // turned on even when the cap stops the increase.
                if (selectedCount < maxCount) {
                    selectedCount++;
                    countView.setText(String.valueOf(selectedCount));
                }
                minusIcon.setVisibility(View.VISIBLE);
                minusIcon.setActivated(true);
                countView.setActivated(true);
                plusIcon.setActivated(true);

                AnalyticsTracker.sendEventWithParam("輸入手機號碼或EmailDialog", "加", "label", String.valueOf(selectedCount));
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    private View.OnClickListener minusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The count never drops below 0. On reaching 0, the minus icon hides and the
                // activated looks are cleared, matching resetInputs.
                if (selectedCount > 0) {
                    selectedCount--;
                    countView.setText(String.valueOf(selectedCount));
                }
                if (selectedCount == 0) {
                    minusIcon.setVisibility(View.GONE);
                    countView.setActivated(false);
                    plusIcon.setActivated(false);
                }

                AnalyticsTracker.sendEventWithParam("輸入手機號碼或EmailDialog", "減", "label", String.valueOf(selectedCount));

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Fewer than one row shows the empty-state views and hides the list, the FAB and both menu
     * items. Otherwise the adapter's selection mode picks which of the two menu items shows. It
     * needs the menu item fields that onCreateOptionsMenu assigns.
     */
    private void updateMenuVisibility(int friendCount) {
        try {
            if (friendCount < 1) {
                emptyView.setVisibility(View.VISIBLE);
                emptyAddFriendView.setVisibility(View.VISIBLE);
                addFriendFab.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                editMenuItem.setVisible(false);
                finishEditMenuItem.setVisible(false);

            } else {
                emptyView.setVisibility(View.GONE);
                emptyAddFriendView.setVisibility(View.GONE);
                addFriendFab.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                if (adapter.isSelectionMode()) {
                    editMenuItem.setVisible(false);
                    finishEditMenuItem.setVisible(true);
                } else {
                    editMenuItem.setVisible(true);
                    finishEditMenuItem.setVisible(false);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not called, and editMenuItem and
        // finishEditMenuItem stay unset.
        setHasOptionsMenu(true);
        LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        View layout = themedInflater.inflate(R.layout.mgm_friendlist_userinput_fragment, container, false);
        setRootView(layout);

        try {
            selectedCountView = (TextView) findCachedView(R.id.tv_select);
            emptyView = (TextView) findCachedView(R.id.tv_empty);
            emptyAddFriendView = (TextView) findCachedView(R.id.tv_empty_addfriend);
            availableCountView = (TextView) findCachedView(R.id.tv_available);
            confirmButton = ((Button) findCachedView(R.id.btn_confirm));
            recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
            addFriendFab = (FloatingActionButton) findCachedView(R.id.fab_add);

            emptyAddFriendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackPageEvent("點擊新增好友");
                    showAddFriendDialog();
                }
            });
            addFriendFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackPageEvent("點擊新增好友(FAB)");
                    showAddFriendDialog();
                }
            });

            // The adapter must exist before onActivityCreated and onCreateOptionsMenu run, since both use it
            // directly.
            adapter = new SendGiftFriendAdapter(getTotalCount(), getRemainingCount());
            adapter.setListener(countListener);

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
            recyclerView.setAdapter(adapter);

            // Uses the field confirmGiftClickListener, which is assigned when the instance is
            // built, before onCreateView runs.
            confirmButton.setOnClickListener(confirmGiftClickListener);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return layout;
    }

    View.OnClickListener confirmGiftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // Kept in its own try block so that an analytics failure does not stop the list
                // from being sent.
                trackPageEvent(String.format("點擊%s", confirmButton.getText().toString()));
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            try {
                ArrayList<SendGiftFriendDTO> list = new ArrayList<>();
                // Copies every adapter row in order into a new list, and that list is handed to
                // the target.
                int count = adapter.getItemCount();
                for (int i = 0; i<count; i++)
                    list.add(adapter.getItem(i));

                // Update selectGiftFriend list
                if (getTargetRequestCode() == 999) {
                    SelectGiftFriendFragment selectFriendFragment = (SelectGiftFriendFragment) getTargetFragment();
                    selectFriendFragment.updateInputFriends(list);
                }
                // Navigate back
                getActivity().onBackPressed();

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * The placeholder or a missing list starts a new list. The list is written back to "flist"
     * before the adapter, the counts and the empty state are refreshed from it.
     */
    public void addFriend(SendGiftFriendDTO friend) {
        try {
            ArrayList<SendGiftFriendDTO> friendList = getFriendList();
            if (friendList == null)
                friendList = new ArrayList<>();
            friendList.add(friend);
            setFriendList(friendList);
            adapter.setItems(friendList);
            adapter.notifyDataSetChanged();
            // For example, an adapter total of 4 with scount 2 shows 6 selected.
            int remainingCount = adapter.getTotalCount() + getRemainingCount();
            updateCounts(remainingCount, totalCount);
            updateMenuVisibility(adapter.getItemCount());

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void exitEditMode() {
        try {
            // Rows not selected in edit mode are dropped. The rows left are saved back to "flist",
            // so a later addFriend appends to them.
            adapter.removeUnselected();
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
            ArrayList<SendGiftFriendDTO> friendList = (ArrayList) adapter.getItems();
            setFriendList(friendList);
            // This path uses the adapter's getCountSum, where the other count updates use
            // getTotalCount.
            int remainingCount = adapter.getCountSum() + getRemainingCount();
            updateCounts(remainingCount, totalCount);

            editMenuItem.setVisible(true);
            finishEditMenuItem.setVisible(false);
            updateMenuVisibility(adapter.getItemCount());
            // Brings back the add button that enterEditMode hid.
            addFriendFab.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public int getTotalCount() {
        // Returns 0 when "data" was never set.
        return getArguments().getInt("data", 0);
    }

    public int getRemainingCount() {
        // Returns 0 when "scount" was never set.
        return getArguments().getInt("scount", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {
                case R.id.action_mgm_edit:
                    enterEditMode();
                    trackPageEvent("點擊編輯列表");
                    break;

                case R.id.action_mgm_edit_finish:
                    exitEditMode();
                    trackPageEvent("點擊確認刪除");
                    break;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        // Either menu action runs first, and the call is then passed to the superclass, whose
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<SendGiftFriendDTO> getFriendList() {
        Serializable serializable = getArguments().getSerializable("flist");
        // The EmptyDTO placeholder that setFriendList stores for null is turned back into null,
        // and a missing key also gives null. Any other value is cast to the list.
        if (serializable == null || !(serializable instanceof EmptyDTO)) {
            return (ArrayList<SendGiftFriendDTO>) serializable;
        }
        return null;
    }

    public void setAllowedCount(int count) {
        getArguments().putInt("ascount", count);
    }

    public void setTotalCount(int count) {
        getArguments().putInt("data", count);
    }

    public void setRemainingCount(int count) {
        getArguments().putInt("scount", count);
    }

    /**
     * null is stored as an EmptyDTO placeholder, so "flist" always holds a Serializable.
     */
    public void setFriendList(ArrayList<SendGiftFriendDTO> friendList) {
        if (friendList == null)
            getArguments().putSerializable("flist", new EmptyDTO());
        else
            getArguments().putSerializable("flist", friendList);
    }

    public void showAddFriendDialog() {
        try {
            // Later calls clear the fields and show the existing dialog again.
            if (inputDialog != null) {
                resetInputs();
                inputDialog.show();

            } else {
                // On the first call the dialog layout is inflated, the views are bound, and the
                // listeners are attached before the dialog is created.
                View view = View.inflate(getActivity(), R.layout.mgm_friendlist_userinput_add_fragment, null);

                nameErrorView = (TextView) ViewUtils.findViewCached(view, R.id.tv_name_err);
                nameEditText = (EditText) ViewUtils.findViewCached(view, R.id.et_name);
                valueErrorView = (TextView) ViewUtils.findViewCached(view, R.id.tv_value_err);
                valueEditText = (EditText) ViewUtils.findViewCached(view, R.id.et_value);
                minusIcon = (ImageView) ViewUtils.findViewCached(view, R.id.iv_minus);
                plusIcon = (ImageView) ViewUtils.findViewCached(view, R.id.iv_plus);
                countView = (TextView) ViewUtils.findViewCached(view, R.id.tv_count);
                addButton = (TextView) ViewUtils.findViewCached(view, R.id.tv_add);
                cancelButton = (TextView) ViewUtils.findViewCached(view, R.id.tv_cancel);

                plusIcon.setOnClickListener(plusClickListener);
                minusIcon.setOnClickListener(minusClickListener);

                nameEditText.addTextChangedListener(textWatcher);
                valueEditText.addTextChangedListener(textWatcher);
                addButton.setOnClickListener(confirmClickListener);
                cancelButton.setOnClickListener(cancelClickListener);

                // Called after the views are bound, since resetInputs writes to them.
                resetInputs();
                inputDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                inputDialog.setCanceledOnTouchOutside(false);
                inputDialog.setContentView(view);
                // The layout starts as a copy of the dialog window's attributes, so only the width
                // and height change when it is applied after show.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(inputDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                inputDialog.show();
                inputDialog.getWindow().setAttributes(lp);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The first figure is written to the selected label and also formatted into the confirm button
     * text; the second goes to the available label.
     */
    public void updateCounts(int selectedCount, int availableCount) {
        try {
            selectedCountView.setText(String.valueOf(selectedCount));
            availableCountView.setText(String.valueOf(availableCount));
            confirmButton.setText(getString(R.string.mgm_confirm_count, selectedCount));

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void enterEditMode() {
        try {
            // The FAB is hidden as well, so no entries can be added while rows are being marked.
            adapter.setSelectionMode(true);
            adapter.notifyDataSetChanged();
            editMenuItem.setVisible(false);
            finishEditMenuItem.setVisible(true);
            addFriendFab.setVisibility(View.GONE);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Depends on the adapter built in onCreateView. totalCount is read from "data" here and also
     * given to the adapter as its maximum total.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView("輸入手機號碼或Email");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        try {
            ArrayList<SendGiftFriendDTO> friendList = getFriendList();
            totalCount = getTotalCount();

            adapter.setMaxTotal(totalCount);
            adapter.setItems(friendList);
            adapter.notifyDataSetChanged();

            // The shown selected figure is the adapter total plus the "scount" value.
            int remainingCount = adapter.getTotalCount() + getRemainingCount();
            updateCounts(remainingCount, totalCount);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Catches Error as well as Exception, so analytics can never end the caller's flow.
     */
    private void trackDialogEvent(String event) {
        try {
            AnalyticsTracker.sendEventNoParams("輸入手機號碼或EmailDialog", event);

        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The same as trackDialogEvent, but logged under the page's event category instead of the
     * dialog's.
     */
    private void trackPageEvent(String event) {
        try {
            AnalyticsTracker.sendEventNoParams("輸入手機號碼或Email", event);

        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.mgm_contactlist_action, menu);
            // Both menu items must be assigned here before updateMenuVisibility, edit mode, or
            // exitEditMode touch them.
            editMenuItem = menu.findItem(R.id.action_mgm_edit);
            finishEditMenuItem = menu.findItem(R.id.action_mgm_edit_finish);
            updateMenuVisibility(adapter.getItemCount());

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
