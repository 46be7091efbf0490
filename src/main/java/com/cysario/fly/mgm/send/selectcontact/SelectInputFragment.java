/*
 * Lets the user build a list of gift recipients by typing a name plus a phone number or email
 * address, each with a gift count, and shows them in a RecyclerView through
 * SelectedContactAdapter. The total count, the friend list and the remaining count live in the
 * fragment's arguments bundle, so each getter reads the current value and each setter writes it
 * back. onCreateView builds the adapter, which onActivityCreated then fills from the arguments.
 * Only after onCreateOptionsMenu has run do the menu items exist for the edit-mode and empty-state
 * toggles. A lazily built dialog collects new entries, edit mode removes checked rows, and the
 * confirm button hands the adapter's rows to the target fragment before going back.
 */
package com.cysario.fly.mgm.send.selectcontact;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.send.SendGiftInfoFragment;
import com.cysario.fly.order.model.EmptyDTO;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectInputFragment extends BaseVuFragment {
    private TextView selectedCountView, emptyView, addFriendView, availableView;
    private Button confirmButton;
    /**
     * totalCount is cached from the arguments in onActivityCreated; selectedCount is the count
     * chosen inside the add dialog and goes back to 0 on every reset.
     */
    private int totalCount = 0, selectedCount = 0;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAdd;
    private MenuItem editMenuItem, finishMenuItem;
    private SelectedContactAdapter adapter;
    /**
     * Created on the first showAddDialog call and reused after that, so the dialog views below are
     * looked up and wired only once.
     */
    private Dialog addDialog;

    //add friend dialog related
    private EditText nameEdit, valueEdit;
    private TextView nameErrorView, valueErrorView;
    private TextView addButton, countView, cancelButton;
    private ImageView plusButton, minusButton;
    /**
     * Upper bound for selectedCount in the add dialog, recomputed by resetAddDialog each time the
     * dialog opens.
     */
    private int maxCount;

    /**
     * The remaining count is addCount minus the sum of counts already held by friendList; for
     * example, counts 2 and 1 with addCount 5 store 5 - 3 = 2.
     */
    public static SelectInputFragment newInstance(ArrayList<SendGiftFriendDTO> friendList , int count, int addCount, int theme) {
        SelectInputFragment fragment = new SelectInputFragment();
        fragment.setPageTheme(theme);
        fragment.setTotalCount(count);
        fragment.setFriendList(friendList);
        fragment.setAddLimit(addCount);
        int usedCount = 0;
        // A null list adds nothing, so the remaining count is then addCount itself.
        if (friendList != null) {
            for (SendGiftFriendDTO frd : friendList) {
                usedCount += frd.getCount();
            }
        }
        fragment.setRemainingCount(addCount - usedCount);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu never runs, so editMenuItem and finishMenuItem
        // would stay null.
        setHasOptionsMenu(true);
        LayoutInflater wrapper = createThemedInflater(getActivity(), getPageTheme());
        View rootView = wrapper.inflate(R.layout.mgm_friendlist_userinput_fragment, container, false);
        setRootView(rootView);

        try {
            selectedCountView = (TextView) findView(R.id.tv_select);
            emptyView = (TextView) findView(R.id.tv_empty);
            addFriendView = (TextView) findView(R.id.tv_empty_addfriend);
            availableView = (TextView) findView(R.id.tv_available);
            confirmButton = (Button) findView(R.id.btn_confirm);
            recyclerView = (RecyclerView) findView(R.id.recyclerView);
            fabAdd = (FloatingActionButton) findView(R.id.fab_add);

            addFriendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logClick("點擊新增好友");
                    showAddDialog();
                }
            });
            fabAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logClick("點擊新增好友(FAB)");
                    showAddDialog();
                }
            });

            // The adapter must exist before onActivityCreated and onCreateOptionsMenu use it. If
            // any lookup above throws, the exception is only logged and the later fields stay
            // null, so later calls fail inside their own catch blocks.
            adapter = new SelectedContactAdapter(getTotalCount(), getRemainingCount());
            adapter.setCountChangeListener(countListener);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            confirmButton.setOnClickListener(confirmClickListener);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return rootView;
    }

    /**
     * Sends the event under the dialog category. Catching Error as well as Exception keeps any
     * analytics failure from escaping into the click handlers.
     */
    private void logAction(String s) {
        try {
            AnalyticsTracker.sendEventNoParams("輸入手機號碼或EmailDialog",s);
        }catch(Exception e){
            ErrorLogger.log(e);
        }catch(Error e){
            ErrorLogger.log(e);
        }
    }

    /**
     * Same guard as logAction, but the event goes under the page category.
     */
    private void logClick(String s) {
        try {
            AnalyticsTracker.sendEventNoParams("輸入手機號碼或Email",s);
        }catch(Exception e){
            ErrorLogger.log(e);
        }catch(Error e){
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView("輸入手機號碼或Email");
        }catch(Exception e){
            ErrorLogger.log(e);
        }
        try {
            // Loads the stored list into the adapter and shows the remaining count plus the
            // adapter's selected count as the current selection.
            ArrayList<SendGiftFriendDTO> friendList = getFriendList();
            totalCount = getTotalCount();
            adapter.setTotalCount(totalCount);
            adapter.setFriendList(friendList);
            adapter.notifyDataSetChanged();
            int curSel = getRemainingCount() + adapter.getSelectedCount();
            updateCountViews(curSel, totalCount);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.mgm_contactlist_action, menu);
            editMenuItem = menu.findItem(R.id.action_mgm_edit);
            finishMenuItem = menu.findItem(R.id.action_mgm_edit_finish);
            // The empty state is applied here because it toggles the menu items, and those are
            // null until this inflation has run.
            updateEmptyState(adapter.getItemCount());
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_mgm_edit:
                    enterEditMode();
                    logClick("點擊編輯列表");
                    break;
                case R.id.action_mgm_edit_finish:
                    exitEditMode();
                    logClick("點擊確認刪除");
                    break;
            }
        }catch(Exception e){
            ErrorLogger.log(e);
        }
        // Returns the superclass result even for the two handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The FAB is hidden while editing so no entry can be added while rows are marked for removal.
     */
    public void enterEditMode() {
        try {
            adapter.setEditMode(true);
            adapter.notifyDataSetChanged();
            editMenuItem.setVisible(false);
            finishMenuItem.setVisible(true);
            fabAdd.setVisibility(View.GONE);
        }catch(Exception e){
            ErrorLogger.log(e);
        }
    }

    public void exitEditMode() {
        try {
            // Checked rows are removed before edit mode is cleared. The trimmed list is then
            // written back to the arguments, so a later addFriend appends to what remains rather
            // than to the old list.
            adapter.removeCheckedItems();
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
            // The cast assumes the adapter returns an ArrayList.
            setFriendList((ArrayList<SendGiftFriendDTO>)adapter.getFriendList());
            // The kept selected count is used here, so the counters cover only the rows that
            // survived removal.
            updateCountViews(adapter.getKeptSelectedCount() + getRemainingCount(), totalCount);
            editMenuItem.setVisible(true);
            finishMenuItem.setVisible(false);
            updateEmptyState(adapter.getItemCount());
            fabAdd.setVisibility(View.VISIBLE);
        }catch(Exception e){
            ErrorLogger.log(e);
        }
    }

    /**
     * A size below 1 hides the list, the FAB and both menu items and shows the empty text and add
     * link. Otherwise the menu follows the adapter's edit mode.
     */
    private void updateEmptyState(int size) {
        try {
            if (size < 1) {
                emptyView.setVisibility(View.VISIBLE);
                addFriendView.setVisibility(View.VISIBLE);
                fabAdd.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                editMenuItem.setVisible(false);
                finishMenuItem.setVisible(false);
            }else {
                emptyView.setVisibility(View.GONE);
                addFriendView.setVisibility(View.GONE);
                fabAdd.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                if (adapter.isEditMode()) {
                    editMenuItem.setVisible(false);
                    finishMenuItem.setVisible(true);
                } else {
                    editMenuItem.setVisible(true);
                    finishMenuItem.setVisible(false);
                }
            }
        }catch(Exception e){
            ErrorLogger.log(e);
        }
    }

    /**
     * Appends to the list stored in the arguments, creating one when getFriendList returns null.
     * It writes the list back, then refreshes the adapter, counters and empty state in that order.
     */
    public void addFriend(SendGiftFriendDTO newFriend) {
        try {
            ArrayList<SendGiftFriendDTO> friends = getFriendList();
            if (friends == null) {
                friends = new ArrayList<SendGiftFriendDTO>();
            }
            friends.add(newFriend);

            setFriendList(friends);

            adapter.setFriendList(friends);
            adapter.notifyDataSetChanged();
            updateCountViews(adapter.getSelectedCount() + getRemainingCount(), totalCount);
            updateEmptyState(adapter.getItemCount());
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * count appears in both the selected view and the formatted confirm label; total appears only
     * in the available view.
     */
    public void updateCountViews(int count, int total) {
        try {
            selectedCountView.setText(String.valueOf(count));
            availableView.setText(String.valueOf(total));
            confirmButton.setText(getString(R.string.mgm_confirm_count, count));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * On both paths the dialog is reset before it is shown, so it always opens with empty fields
     * and a count of 0.
     */
    public void showAddDialog() {
        try {
            if (addDialog != null) {
                resetAddDialog();
                addDialog.show();
            } else {
                View view = View.inflate(getActivity(), R.layout.mgm_friendlist_userinput_add_fragment, null);
                nameErrorView = (TextView) ViewUtils.findViewCached(view, R.id.tv_name_err);
                nameEdit = (EditText) ViewUtils.findViewCached(view, R.id.et_name);
                valueErrorView = (TextView) ViewUtils.findViewCached(view, R.id.tv_value_err);
                valueEdit = (EditText) ViewUtils.findViewCached(view, R.id.et_value);
                minusButton = (ImageView) ViewUtils.findViewCached(view, R.id.iv_minus);
                plusButton = (ImageView) ViewUtils.findViewCached(view, R.id.iv_plus);
                countView = (TextView) ViewUtils.findViewCached(view, R.id.tv_count);
                addButton = (TextView) ViewUtils.findViewCached(view, R.id.tv_add);
                cancelButton = (TextView) ViewUtils.findViewCached(view, R.id.tv_cancel);
                plusButton.setOnClickListener(plusClickListener);
                minusButton.setOnClickListener(minusClickListener);
                nameEdit.addTextChangedListener(inputWatcher);
                valueEdit.addTextChangedListener(inputWatcher);
                addButton.setOnClickListener(addClickListener);
                cancelButton.setOnClickListener(cancelClickListener);

                // The reset is needed here too, because the views were just bound and maxCount has
                // not been computed yet.
                resetAddDialog();

                // Tapping outside does not close the dialog, so it closes only through the cancel
                // button or a successful add.
                addDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addDialog.setCanceledOnTouchOutside(false);
                addDialog.setContentView(view);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                final int width = WindowManager.LayoutParams.MATCH_PARENT;
                final int height = WindowManager.LayoutParams.WRAP_CONTENT;
                // The window's current attributes are copied first, so only width and height
                // change.
                params.copyFrom(addDialog.getWindow().getAttributes());
                params.width = width;
                params.height = height;

                addDialog.show();
                // The full-width attributes are applied after show().
                addDialog.getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void resetAddDialog() {
        try {
            selectedCount = 0;
            // Example: totalCount 10, adapter selected count 3 and remaining count 2 give maxCount
            // 10 - 3 - 2 = 5.
            maxCount = totalCount - adapter.getSelectedCount() - getRemainingCount();
            nameEdit.setText("");
            valueEdit.setText("");
            countView.setText(String.valueOf(selectedCount));
            minusButton.setVisibility(View.GONE);
            countView.setActivated(false);
            plusButton.setActivated(false);
            nameErrorView.setVisibility(View.GONE);
            valueErrorView.setVisibility(View.GONE);
            addButton.setEnabled(false);
        }catch(Exception e){
            ErrorLogger.log(e);
        }
    }

    /**
     * Both error views are hidden first, then each field is checked on its own, so both errors can
     * be visible at once. The result is true only when neither check fails; if a view call throws,
     * the value reached so far is returned.
     */
    private boolean validateInput(String name, String value) {
        boolean isValid = true;
        try {
            nameErrorView.setVisibility(View.GONE);
            valueErrorView.setVisibility(View.GONE);
            if (StringUtils.isNullOrEmpty(name)) {
                nameErrorView.setText(R.string.mgm_add_name_err);
                nameErrorView.setVisibility(View.VISIBLE);
                isValid = false;
            }
            if (StringUtils.isNullOrEmpty(value)) {
                valueErrorView.setText(R.string.mgm_add_value_err_empty);
                valueErrorView.setVisibility(View.VISIBLE);
                isValid = false;
            } else if (!value.matches("^09[0-9]{8}$") && !value.matches(".+?@.+")) {
                valueErrorView.setText(R.string.mgm_add_value_err);
                valueErrorView.setVisibility(View.VISIBLE);
                isValid = false;
            }
        }catch(Exception e){
            ErrorLogger.log(e);
        }

        return isValid;
    }

    /**
     * The view must be attached to a window for its token to hide the soft keyboard.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * Both callbacks do the same thing: they show the adapter's new count plus the remaining count
     * against totalCount.
     */
    SelectedContactAdapter.CountChangeListener countListener = new SelectedContactAdapter.CountChangeListener() {
        @Override
        public void onCountIncreased(int newCount) {
            try {
                int currentSel = newCount + getRemainingCount();
                updateCountViews(currentSel, totalCount);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onCountDecreased(int newCount) {
            try {
                int currentSel = newCount + getRemainingCount();
                updateCountViews(currentSel, totalCount);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                addDialog.dismiss();
                logAction("取消");
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Input is validated again on click. The type is chosen with the same phone pattern, and any
     * other value that passes validation has matched the email pattern. The dialog closes only
     * after a valid add, but the event is logged either way.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String name = nameEdit.getText().toString();
                String value = valueEdit.getText().toString();
                boolean isValid = validateInput(name, value);
                if (isValid) {
                    hideKeyboard(nameEdit);
                    SendGiftFriendDTO newFriend = new SendGiftFriendDTO();
                    newFriend.setCount(selectedCount);
                    if (value.matches("^09[0-9]{8}$")) {
                        newFriend.setType(FriendTypeEnum.Phone);
                    } else {
                        newFriend.setType(FriendTypeEnum.Email);
                    }
                    newFriend.setValue(value);
                    newFriend.setName(name);
                    addFriend(newFriend);
                    addDialog.dismiss();
                }
                logAction("加入送禮清單");
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * The count only goes up while it is below maxCount. If maxCount is 0, the count stays 0, but
     * the minus button still appears and the views are still activated.
     */
    private View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (selectedCount < maxCount) {
                    countView.setText(String.valueOf(++selectedCount));
                }
                minusButton.setVisibility(View.VISIBLE);
                minusButton.setActivated(true);
                countView.setActivated(true);
                plusButton.setActivated(true);
                AnalyticsTracker.sendEventWithPairs("輸入手機號碼或EmailDialog", "加", "label",
                        String.valueOf(selectedCount));
            }catch(Exception e){
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * The count never drops below 0. Once it reaches 0, the minus button is hidden and the
     * activated look is cleared, as in resetAddDialog.
     */
    private View.OnClickListener minusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (selectedCount > 0) {
                    countView.setText(String.valueOf(--selectedCount));
                }
                if (selectedCount == 0) {
                    minusButton.setVisibility(View.GONE);
                    countView.setActivated(false);
                    plusButton.setActivated(false);
                }
                AnalyticsTracker.sendEventWithPairs("輸入手機號碼或EmailDialog", "減", "label",
                        String.valueOf(selectedCount));
            }catch(Exception e){
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Validation runs after every edit to either field, so errors show while typing and the add
     * button is enabled only while both fields pass.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String name = nameEdit.getText().toString();
                String value = valueEdit.getText().toString();
                boolean isValid = validateInput(name, value);
                addButton.setEnabled(isValid);
            }catch(Exception e){
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Stored in the arguments under "data"; getTotalCount returns 0 when the key is absent.
     */
    public void setTotalCount(int num) {
        getArguments().putInt("data", num);
    }

    public int getTotalCount() {
        return getArguments().getInt("data", 0);
    }

    public void setFriendList(ArrayList<SendGiftFriendDTO> friendList) {
        // a null list is stored as an EmptyDTO placeholder
        if (friendList == null) {
            getArguments().putSerializable("flist", new EmptyDTO());
        } else {
            getArguments().putSerializable("flist", friendList);
        }
    }

    /**
     * The EmptyDTO placeholder maps back to null. An absent key also yields null, because
     * getSerializable returns null and the cast passes it through.
     */
    public ArrayList<SendGiftFriendDTO> getFriendList() {
        Serializable data =  getArguments().getSerializable("flist");
        if (data != null && data instanceof EmptyDTO) {
            return null;
        } else {
            return (ArrayList<SendGiftFriendDTO>) getArguments().getSerializable("flist");
        }
    }

    /**
     * Stored under "scount" and defaults to 0; newInstance fills it with the add limit minus the
     * counts already used.
     */
    public void setRemainingCount(int num) {
        getArguments().putInt("scount", num);
    }

    public int getRemainingCount() {
        return getArguments().getInt("scount", 0);
    }

    public void setAddLimit(int num) {
        getArguments().putInt("ascount", num);
    }

    /**
     * Logs the click with the current confirm label, then copies every adapter row in order into a
     * new list. The list goes to the target fragment only when the target request code is 999. The
     * back press closes this screen in either case.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                logClick(String.format("點擊%s",confirmButton.getText().toString()));
            }catch(Exception e){
                ErrorLogger.log(e);
            }
            try {
                ArrayList<SendGiftFriendDTO> friendList = new ArrayList<SendGiftFriendDTO>();
                int count = adapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    friendList.add(adapter.getItem(i));
                }
                if (getTargetRequestCode() == 999) {
                    SendGiftInfoFragment fragment = (SendGiftInfoFragment)getTargetFragment();
                    fragment.setInputFriends(friendList);
                }
                getActivity().onBackPressed();
            }catch(Exception e){
                ErrorLogger.log(e);
            }
        }
    };
}
