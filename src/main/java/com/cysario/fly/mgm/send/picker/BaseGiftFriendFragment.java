/*
 * Lets the user share out a fixed number of gifts among friends. Each row in the main list has a
 * count, and chosen friends appear in a horizontal strip that slides up from the bottom. The
 * confirm button hands the strip's friends to the subclass, which supplies rows through
 * loadFriends and receives the result through submitSelection. The limit, an already-selected
 * count and two friend lists travel in the arguments Bundle. onCreateView builds both adapters
 * before onActivityCreated reads the limit into totalLimit and loads the rows. Every count change
 * flows from the row adapter through its SelectionListener into the strip adapter, then into the
 * counters and the strip animation.
 */
package com.cysario.fly.mgm.send.picker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.order.model.EmptyDTO;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

abstract public class BaseGiftFriendFragment extends ProgressFragment {

    private TextView emptyView;
    private TextView selectedCountView;
    private TextView availableCountView;
    private TextView selectAllView;
    private Button confirmButton;
    private RecyclerView mainList;
    private RecyclerView selectedList;
    private GiftFriendAdapter mainAdapter;

    /**
     * Starts true to match the negative bottomMargin set in onCreateView; animateSelectedPanel
     * flips it and returns early when asked for the state it is already in.
     */
    private boolean panelHidden = true;
    private SelectedFriendAdapter selectedAdapter;
    /**
     * Last non-empty keyword filterFriends applied; an empty keyword reloads the full list only
     * when this is non-empty, so an empty keyword before any search leaves the rows untouched.
     */
    private String lastKeyword = "";
    private String keyword;
    private EditText searchInput;
    private Button cancelButton;
    private ImageButton clearButton;
    /**
     * Read in onActivityCreated. Until then it is zero, so canAdd refuses every increment.
     */
    private int totalLimit = 0;
    /**
     * Bridges row counts to the strip: the row adapter calls canAdd before an increment and
     * updateFriend after any change.
     */
    private GiftFriendAdapter.SelectionListener adapterSelectionListener = new GiftFriendAdapter.SelectionListener() {
        @Override
        public boolean canAdd(int count) {
            // The strip total, the requested amount and the already-selected argument count
            // together must stay within totalLimit. For example, with limit 5, scount 1 and strip
            // 3, canAdd(1) gives 5 <= 5 and returns true; after that add the next call gives 6 and
            // returns false.
            return (selectedAdapter.getTotalCount() + count + getSelectedCount()) <= totalLimit;
        }

        @Override
        public void updateFriend(SendGiftFriendDTO friend) {
            try {
                selectedAdapter.updateCount(friend);
                // The shown selected count is the strip's total plus the preselected argument
                // count, not the strip alone.
                updateCounts(selectedAdapter.getTotalCount() + getSelectedCount(), totalLimit);
                animateSelectedPanel(selectedAdapter);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Runs when a friend is removed from the strip; it zeroes the row with the same contact id so
     * the main list and the strip agree.
     */
    private SelectedFriendAdapter.OnFriendRemoveListener removeListener = new SelectedFriendAdapter.OnFriendRemoveListener() {
        @Override
        public void onRemove(SendGiftFriendDTO friend) {
            try {
                // resetCount searches only the rows shown now, so after a search it may find
                // nothing; the list is redrawn only when a row changed, but counters and panel are
                // refreshed either way.
                if (mainAdapter.resetCount(friend)) {
                    mainAdapter.notifyDataSetChanged();
                }

                updateCounts(selectedAdapter.getTotalCount() + getSelectedCount(), totalLimit);
                animateSelectedPanel(selectedAdapter);
                AnalyticsTracker.sendEventNoParams("選擇通訊錄", "刪除");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /**
     * Last set started by animateSelectedPanel, kept so a still-running one can be ended before
     * the next starts.
     */
    private AnimatorSet animatorSet;
    /**
     * Only afterTextChanged acts; it runs on every edit, including the setText("") calls of the
     * clear and cancel buttons.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                keyword = searchInput.getText().toString();
                filterFriends(keyword);

                if (keyword.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

        }
    };
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Tracked in its own try so an analytics failure cannot stop the selection from
                // being submitted.
                AnalyticsTracker.sendEventNoParams("選擇通訊錄", String.format("點擊%s", confirmButton.getText().toString()));
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            try {
                ArrayList<SendGiftFriendDTO> contacts = new ArrayList<>();

                // Builds the result from the strip adapter's items rather than the main list, so
                // it is not limited by the current search.
                for (int i = 0; i < selectedAdapter.getItemCount(); i++) {
                    // The pattern must match the whole value and needs at least one character on
                    // each side of an '@', so "a@b" becomes Email while "@b" or "a@" become Phone.
                    SendGiftFriendDTO contact = selectedAdapter.getItem(i);
                    // a value containing '@' is treated as an e-mail address, anything else as a phone number
                    contact.setType(contact.getValue().matches(".+?@.+") ? FriendTypeEnum.Email : FriendTypeEnum.Phone);
                    contacts.add(contact);
                }

                submitSelection(contacts);

                // Leaves the picker once the subclass has the list; if submitSelection throws, the
                // screen stays open because both share one try.
                getActivity().onBackPressed();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Clearing the text fires searchWatcher, which restores the full list and hides
                // both buttons.
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
                AnalyticsTracker.sendEventNoParams("選擇通訊錄", "清除關鍵字");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                searchInput.setText("");
                // Cancel also hides the soft keyboard from the search field's window.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                cancelButton.setVisibility(View.GONE);
                AnalyticsTracker.sendEventNoParams("選擇通訊錄", "取消搜尋");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Gifts still free to give are the limit minus the preselected argument count
                // minus what the strip holds, e.g. 10 - 1 - 2 = 7.
                int remaining = getTotalCount() - getSelectedCount() - selectedAdapter.getTotalCount();

                try {
                    AnalyticsTracker.sendEventWithParam(
                            "選擇通訊錄",
                            "全選",
                            "label",
                            String.valueOf(remaining));
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }

                // Works on the rows mainAdapter shows now, so after a search only matching friends
                // receive gifts. updateEmptyState disables this button when there are no rows,
                // because the modulo below needs total above zero.
                int total = mainAdapter.getItemCount();
                int editCount = 0;

                // first give one to every friend not yet chosen
                for (int i = 0; remaining > 0 && i < total; i++) {
                    // i stays below total, so i % total is just i. Rows that already have a count
                    // are skipped, and each newly chosen one is also appended to the adapter's
                    // carry-over list through addFriend.
                    SendGiftFriendDTO contact = mainAdapter.getItem(i % total);

                    if (contact.getCount() == 0) {
                        contact.setCount(contact.getCount() + 1);
                        remaining--;
                        mainAdapter.addFriend(contact);
                        selectedAdapter.updateCount(contact);
                    }
                }

                // then hand out the rest in turn
                while (remaining > 0) {
                    // Round robin from the first row over all rows, including those chosen
                    // earlier: with 5 left and rows A=2, B=1, C=1 after the first pass, A, B, C,
                    // A, B each gain one, ending A=4, B=3, C=2.
                    SendGiftFriendDTO item = mainAdapter.getItem(editCount % total);
                    item.setCount(item.getCount() + 1);
                    remaining--;
                    selectedAdapter.updateCount(item);
                    editCount++;
                }

                updateCounts(selectedAdapter.getTotalCount() + getSelectedCount(), totalLimit);

                // Counts were changed on the DTOs directly, so one full redraw shows them all.
                mainAdapter.notifyDataSetChanged();
                animateSelectedPanel(selectedAdapter);
            }
            catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    abstract List<SendGiftFriendDTO> loadFriends();
    abstract void submitSelection(ArrayList<SendGiftFriendDTO> selectedItems);

    /**
     * Greys out select-all and shows the empty text when the main list has no rows.
     */
    private void updateEmptyState() {
        try {
            if (mainAdapter.getItemCount() > 0) {
                selectAllView.setEnabled(true);
                emptyView.setVisibility(View.GONE);
            } else {
                selectAllView.setEnabled(false);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    // Slides the selected friends strip in when it has items and out when it is empty
    private void animateSelectedPanel(SelectedFriendAdapter adapter) {
        try {
            // panelHidden makes each branch run only on a change of state, so calling this after
            // every count update starts at most one animation.
            if (adapter != null && adapter.getItemCount() > 0) {
                if (!panelHidden) {
                    return;
                }

                panelHidden = false;

                // Showing fades alpha to 1 over 400 ms while the bottom margin slides from its
                // current value to 0 over 500 ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selectedList, "alpha", selectedList.getAlpha(), 1f);
                objectAnimator.setDuration(400);

                // The margin is rewritten on each frame and requestLayout is called, since
                // changing a LayoutParams field alone does not trigger a new layout.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) selectedList.getLayoutParams()).bottomMargin, 0);
                valueAnimator.setDuration(500);
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        ((RelativeLayout.LayoutParams) selectedList.getLayoutParams()).bottomMargin = value.intValue();
                        selectedList.requestLayout();
                    }
                });

                // Ending the running set snaps it to its end values, so two sets never drive the
                // margin at the same time.
                if (animatorSet != null && animatorSet.isRunning()) {
                    animatorSet.end();
                    animatorSet = null;
                }

                animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.playTogether(objectAnimator, valueAnimator);
                animatorSet.start();
            } else {
                if (panelHidden) {
                    return;
                }

                panelHidden = true;

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selectedList, "alpha", selectedList.getAlpha(), 0f);
                objectAnimator.setDuration(400);

                // Slides the margin to minus the measured height, so the whole strip ends below
                // the bottom edge.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) selectedList.getLayoutParams()).bottomMargin, -selectedList.getHeight());
                valueAnimator.setDuration(500);
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        ((RelativeLayout.LayoutParams) selectedList.getLayoutParams()).bottomMargin = value.intValue();
                        selectedList.requestLayout();
                    }
                });

                if (animatorSet != null && animatorSet.isRunning()) {
                    animatorSet.end();
                    animatorSet = null;
                }

                animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.playTogether(valueAnimator);
                animatorSet.start();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu, where the search field is wired, to be called.
        setHasOptionsMenu(true);

        LayoutInflater wrapped = createThemedInflater(getActivity(), getPageTheme());
        View root = wrapped.inflate(R.layout.mgm_friendlist_multi_fragment, container, false);
        setRootView(root);

        try {
            emptyView = (TextView) findCachedView(R.id.tv_empty);
            selectedCountView = (TextView) findCachedView(R.id.tv_select);
            availableCountView = (TextView) findCachedView(R.id.tv_available);
            selectAllView = (TextView) findCachedView(R.id.tv_all);
            confirmButton = (Button) findCachedView(R.id.btn_confirm);
            mainList = (RecyclerView) findCachedView(R.id.rv_main);
            selectedList = (RecyclerView) findCachedView(R.id.rv_selected);
            mainList.setHasFixedSize(true);
            mainList.setLayoutManager(new LinearLayoutManager(getActivity()));
            mainList.setItemAnimator(new DefaultItemAnimator());
            selectedList.setHasFixedSize(true);
            selectedList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            selectedList.setItemAnimator(new DefaultItemAnimator());

            // the selected strip starts pushed below the bottom edge
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedList.getLayoutParams();
            // Strip height is 1.3 times a fifth of the screen width; on a 1080 px wide screen that
            // is 1.3 × 216 = 280.8, cast to 280, and the margin becomes -280.
            params.height = (int) (1.3f * ((float) getResources().getDisplayMetrics().widthPixels / 5f));
            params.bottomMargin = -params.height;
            selectedList.setLayoutParams(params);
            confirmButton.setOnClickListener(confirmClickListener);
            // Uses a shallow clone of the friend-list argument, so addFriend appends to the copy
            // while the DTO objects stay shared; a missing list becomes an empty one.
            mainAdapter = new GiftFriendAdapter(getFriendList() == null ? new ArrayList<SendGiftFriendDTO>() : (ArrayList<SendGiftFriendDTO>) getFriendList().clone());
            // The listener is set here, before onActivityCreated calls setItems, which needs it to
            // report carried-over counts.
            mainAdapter.setSelectionListener(adapterSelectionListener);
            mainList.setAdapter(mainAdapter);
            selectedAdapter = new SelectedFriendAdapter();
            selectedAdapter.setItems(new ArrayList<>());
            selectedAdapter.setOnRemoveListener(removeListener);
            selectedList.setAdapter(selectedAdapter);
            selectAllView.setOnClickListener(selectAllClickListener);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return root;
    }

    /**
     * These accessors call getArguments() directly, so the fragment needs an arguments Bundle
     * before any of them runs; a missing count reads as 0.
     */
    public int getTotalCount() {
        return getArguments().getInt("data", 0);
    }

    public int getSelectedCount() {
        return getArguments().getInt("scount", 0);
    }

    /**
     * The setters below store a null list as an EmptyDTO, which is read back here as null;
     * anything else is cast to the list type.
     */
    public ArrayList<SendGiftFriendDTO> getContactList() {
        Serializable contacts = getArguments().getSerializable("clist");

        if (contacts != null && contacts instanceof EmptyDTO) {
            return null;
        }

        return (ArrayList<SendGiftFriendDTO>) contacts;
    }

    public ArrayList<SendGiftFriendDTO> getFriendList() {
        Serializable friends = getArguments().getSerializable("flist");

        if (friends != null && friends instanceof EmptyDTO) {
            return null;
        }

        return (ArrayList<SendGiftFriendDTO>) friends;
    }

    public void setTotalCount(int count) {
        getArguments().putInt("data", count);
    }

    public void setSelectedCount(int count) {
        getArguments().putInt("scount", count);
    }

    public void setContactList(ArrayList<SendGiftFriendDTO> contacts) {
        if (contacts == null) {
            getArguments().putSerializable("clist", new EmptyDTO());
        } else {
            getArguments().putSerializable("clist", contacts);
        }
    }

    public void setFriendList(ArrayList<SendGiftFriendDTO> friends) {
        if (friends == null) {
            getArguments().putSerializable("flist", new EmptyDTO());
        } else {
            getArguments().putSerializable("flist", friends);
        }
    }

    /**
     * Writes the selected count to its label and into the confirm button text, and the second
     * value to the available label; callers pass totalLimit as that value.
     */
    public void updateCounts(int selected, int available) {
        try {
            selectedCountView.setText(String.valueOf(selected));
            availableCountView.setText(String.valueOf(available));
            confirmButton.setText(getString(R.string.mgm_confirm_count, selected));
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            totalLimit = getTotalCount();
            updateCounts(getSelectedCount(), totalLimit);
            List<SendGiftFriendDTO> contacts = loadFriends();
            mainAdapter.setItems(contacts);
            updateEmptyState();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Matches the keyword case-insensitively, in the default locale, as a substring of name or
     * value, e.g. "Ann" keeps a friend named "Joanna". The source is always the contact-list
     * argument, not what loadFriends returned. Every result goes through setItems, so counts held
     * in the adapter's carry-over list are copied onto the new rows.
     */
    public void filterFriends(String keyword) {
        if (keyword == null) {
            return;
        }

        try {
            List<SendGiftFriendDTO> srcList = getContactList();
            List<SendGiftFriendDTO> dstList = new ArrayList<>();

            if (keyword.length() == 0) {
                if (lastKeyword.length() > 0) {
                    mainAdapter.setItems(srcList);
                    mainAdapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            } else {
                for (SendGiftFriendDTO contact : srcList) {
                    if (contact.getName().toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))
                            || contact.getValue().toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        dstList.add(contact);
                    }
                }

                mainAdapter.setItems(dstList);
                mainAdapter.notifyDataSetChanged();
                updateEmptyState();
                lastKeyword = keyword;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_mgm, menu);

        try {
            MenuItem item = menu.findItem(R.id.action_mgm_search_fb);
            View search = MenuItemCompat.getActionView(item);
            searchInput = (EditText) search.findViewById(R.id.et_mgm_search);
            searchInput.setText("");
            searchInput.addTextChangedListener(searchWatcher);
            clearButton = (ImageButton) search.findViewById(R.id.ib_clear_keyword);
            clearButton.setOnClickListener(clearClickListener);
            clearButton.setVisibility(View.GONE);
            cancelButton = (Button) search.findViewById(R.id.btn_search_cancel);
            cancelButton.setOnClickListener(cancelClickListener);
            cancelButton.setVisibility(View.GONE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
