/*
 * Lets the user pick contacts up to a quota. Candidates show in a vertical list and picks show in
 * a horizontal panel that slides up from below. The quota, the count already sent, the starting
 * friend list and a cached full contact list are all kept in the fragment's arguments Bundle, so
 * each getter and setter needs getArguments() to be non-null. Subclasses supply loadContacts,
 * which runs once in onActivityCreated and fills the candidate list. They also supply
 * onContactsChosen, which receives the picks when the user confirms. Every count shown to the
 * user, and every quota check, is the selected adapter's total plus the stored sent count.
 */
package com.cysario.fly.mgm.send.selectcontact;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.order.model.EmptyDTO;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SelectContactFragment extends BaseVuFragment {

    /**
     * Called by the confirm button before the activity's back navigation runs, with each item
     * already tagged as Email or Phone.
     */
    abstract void onContactsChosen(ArrayList<SendGiftFriendDTO> chosenList);

    /**
     * Called once from onActivityCreated; its result replaces the candidate items set up in
     * onCreateView.
     */
    abstract List<SendGiftFriendDTO>  loadContacts();

    private TextView emptyText;
    private RecyclerView candidateList;

    private TextView selectedCountText;
    private TextView targetCountText;
    private Button confirmButton;


    private CandidateContactAdapter candidateAdapter;

    private SelectedContactAdapter selectedAdapter;
    private RecyclerView selectedList;
    private TextView allButton;

    private ImageButton clearButton;
    private Button cancelSearchButton;
    private EditText searchInput;

    /**
     * Holds the last non-empty keyword that was applied. An empty keyword reloads the full list
     * only when this is non-empty, and nothing resets it to "".
     */
    private String lastKeyword = "";
    private String keyword;

    /**
     * Read from the arguments in onActivityCreated; stays 0 until then.
     */
    private int targetCount = 0;
    /**
     * True while the selected panel is hidden below the screen by its negative bottom margin, and
     * false once it has slid in. It starts true to match the hidden margin set in onCreateView.
     */
    private boolean panelExpanded = true;
    /**
     * Holds the running slide animation, so a new toggle can end it before both fight over
     * bottomMargin.
     */
    private AnimatorSet panelAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which is where the search box is wired up.
        setHasOptionsMenu(true);
        View root = createThemedInflater(getActivity(), getPageTheme()).inflate(R.layout.mgm_friendlist_multi_fragment, container, false);
        setRootView(root);
        try {
            emptyText = (TextView) findView(R.id.tv_empty);

            selectedCountText = (TextView) findView(R.id.tv_select);
            targetCountText = (TextView) findView(R.id.tv_available);
            allButton = (TextView) findView(R.id.tv_all);

            confirmButton = (Button) findView(R.id.btn_confirm);
            candidateList = (RecyclerView) findView(R.id.rv_main);
            selectedList = (RecyclerView)findView(R.id.rv_selected);

            candidateList.setHasFixedSize(true);
            candidateList.setLayoutManager(new LinearLayoutManager(getActivity()));
            candidateList.setItemAnimator(new DefaultItemAnimator());

            selectedList.setHasFixedSize(true);
            selectedList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            selectedList.setItemAnimator(new DefaultItemAnimator());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)selectedList.getLayoutParams();
            // Sets the panel height to a fifth of the screen width times 1.3. For example, a width
            // of 1080 gives 216 × 1.3 = 280.8, which truncates to 280.
            params.height = (int) (getResources().getDisplayMetrics().widthPixels / 5.0f * 1.3f);
            // A margin equal to minus the height pushes the panel fully off the bottom, so it
            // starts hidden.
            params.bottomMargin = -params.height;
            selectedList.setLayoutParams(params);

            confirmButton.setOnClickListener(confirmClickListener);

            // ArrayList.clone is shallow: the list is separate, but the SendGiftFriendDTO objects
            // are shared with the argument list.
            candidateAdapter = new CandidateContactAdapter(getFriendList() == null ? new ArrayList<SendGiftFriendDTO>() : (ArrayList<SendGiftFriendDTO>) getFriendList().clone());
            candidateAdapter.setOnContactSelectListener(candidateListener);
            candidateList.setAdapter(candidateAdapter);

            selectedAdapter = new SelectedContactAdapter();
            selectedAdapter.setItems(new ArrayList<SendGiftFriendDTO>());
            selectedAdapter.setOnContactRemoveListener(selectedListener);
            selectedList.setAdapter(selectedAdapter);

            allButton.setOnClickListener(selectAllClickListener);

        }catch (Exception e){
            ErrorLogger.log(e);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            targetCount = getTargetCount();

            // Before anything is picked, the "selected" figure is just the sent count.
            updateCounts(getSentCount(), targetCount);

            List<SendGiftFriendDTO> all = loadContacts();
            candidateAdapter.setItems(all);
            // Disables select-all when there are no candidates.
            updateEmptyState();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_mgm, menu);
        try {
            View searchMgmView = MenuItemCompat.getActionView(menu.findItem(R.id.action_mgm_search_fb));
            searchInput = (EditText) searchMgmView.findViewById(R.id.et_mgm_search);
            // Cleared before the watcher is attached, so this reset does not trigger filtering.
            searchInput.setText("");
            searchInput.addTextChangedListener(searchWatcher);
            clearButton = (ImageButton) searchMgmView.findViewById(R.id.ib_clear_keyword);
            clearButton.setOnClickListener(clearClickListener);
            clearButton.setVisibility(View.GONE);
            cancelSearchButton = (Button) searchMgmView.findViewById(R.id.btn_search_cancel);
            cancelSearchButton.setOnClickListener(cancelClickListener);
            cancelSearchButton.setVisibility(View.GONE);
        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }

    private CandidateContactAdapter.OnContactSelectListener candidateListener = new CandidateContactAdapter.OnContactSelectListener() {
        @Override
        public void onContactSelected(SendGiftFriendDTO friend) {
            try {
                selectedAdapter.addContact(friend);
                // The displayed total includes earlier sends, matching the sum that canSelect
                // checks.
                updateCounts(selectedAdapter.getTotalCount() + getSentCount(), targetCount);

                updateSelectedPanel(selectedAdapter);
            }catch (Exception e){
                ErrorLogger.log(e);
            }
        }

        @Override
        public boolean canSelect(int size) {
            // size is the number of units about to be added. For example, with target 5, sent 2
            // and selected 2, a size of 1 gives 5 ≤ 5 and is allowed, while a size of 2 gives 6
            // and is refused.
            boolean allow = (selectedAdapter.getTotalCount() + size + getSentCount() <= targetCount);
            return allow;
        }
    };


    private SelectedContactAdapter.OnContactRemoveListener selectedListener = new SelectedContactAdapter.OnContactRemoveListener() {
        @Override
        public void onContactRemoved(SendGiftFriendDTO friend) {

            try {
                // Clears the contact's selection in the candidate list, and redraws only when
                // removeSelection reports a change.
                if (candidateAdapter.removeSelection(friend)) {
                    candidateAdapter.notifyDataSetChanged();
                }

                updateCounts(selectedAdapter.getTotalCount() + getSentCount(), targetCount);

                // Slides the panel away if this removal left it empty.
                updateSelectedPanel(selectedAdapter);

                AnalyticsTracker.sendEventNoParams("選擇通訊錄", "刪除");
            }catch (Exception e){
                ErrorLogger.log(e);
            }
        }
    };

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
                // Filters first, then shows both search buttons only while the keyword is
                // non-empty.
                filterContacts(keyword);
                if (keyword.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    cancelSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    cancelSearchButton.setVisibility(View.GONE);
                }
            }catch (Exception e){
                ErrorLogger.log(e);
            }
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            try {
                // Kept in its own try so an analytics failure cannot block the confirm path below.
                AnalyticsTracker.sendEventNoParams("選擇通訊錄", String.format("點擊%s", confirmButton.getText().toString()));
            }catch (Exception e){
                ErrorLogger.log(e);
            }

            try {
                ArrayList<SendGiftFriendDTO> chosenList = new ArrayList<>();
                for (int i = 0; i < selectedAdapter.getItemCount(); ++i) {
                    SendGiftFriendDTO f = (SendGiftFriendDTO) selectedAdapter.getItem(i);
                    // matches needs the whole value to be at least one character, an '@', then at
                    // least one character. For example, "a@b" becomes Email, while "0912345678" or
                    // "@b" becomes Phone.
                    if (f.getValue().matches(".+?@.+")) {
                        f.setType(FriendTypeEnum.Email);
                    } else {
                        f.setType(FriendTypeEnum.Phone);
                    }
                    chosenList.add(f);
                }

                onContactsChosen(chosenList);

                // Leaves the screen only after the subclass has taken the list.
                getActivity().onBackPressed();
            }catch (Exception e){
                ErrorLogger.log(e);
            }
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            try {
                // Setting empty text fires searchWatcher, which restores the list and hides both
                // buttons.
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
                AnalyticsTracker.sendEventNoParams("選擇通訊錄", "清除關鍵字");
            }catch (Exception e){
                ErrorLogger.log(e);
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            try {
                searchInput.setText("");
                // Besides clearing the text, this also dismisses the soft keyboard bound to the
                // search field.
                InputMethodManager ipManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                ipManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                cancelSearchButton.setVisibility(View.GONE);
                AnalyticsTracker.sendEventNoParams("選擇通訊錄", "取消搜尋");
            }catch (Exception e){
                ErrorLogger.log(e);
            }
        }
    };

    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Remaining quota is target minus sent minus already selected. For example, 10 − 3
                // − 2 = 5. The target is read from the arguments, not from the targetCount field.
                int availableCount = getTargetCount() - getSentCount() - selectedAdapter.getTotalCount();

                try {
                    AnalyticsTracker.sendEventWithPairs("選擇通訊錄", "全選", "label", String.valueOf(availableCount));
                }catch (Exception e){
                    ErrorLogger.log(e);
                }

                // The modulo below needs a size above zero. When the candidate list is empty,
                // updateEmptyState disables this button.
                int size = candidateAdapter.getItemCount();
                // first round, send to people who has not received yet
                for (int i = 0; availableCount > 0 && i < size; ++i) {
                    // Because i < size here, i % size is just i. This first pass gives one unit to
                    // each candidate whose count is 0.
                    SendGiftFriendDTO f = (SendGiftFriendDTO) candidateAdapter.getItem(i % size);
                    if (f.getCount() == 0) {
                        f.setCount(f.getCount() + 1);
                        --availableCount;

                        candidateAdapter.updateContact(f);
                        selectedAdapter.addContact(f);
                    }
                }

                // further round, evenly distributed
                for (int i = 0; availableCount > 0; ++i) {
                    SendGiftFriendDTO f = (SendGiftFriendDTO) candidateAdapter.getItem(i % size);
                    f.setCount(f.getCount() + 1);
                    --availableCount;

                    // addContact is called once per unit, so the same friend can be added several
                    // times. Unlike the first pass, no updateContact is made here; the
                    // notifyDataSetChanged below redraws every row.
                    selectedAdapter.addContact(f);
                }

                updateCounts(selectedAdapter.getTotalCount() + getSentCount(), targetCount);
                candidateAdapter.notifyDataSetChanged();
                updateSelectedPanel(selectedAdapter);
            }catch (Exception e){
                ErrorLogger.log(e);
            }
        }
    };

    public void updateCounts(int selected, int target) {

        try {
            selectedCountText.setText(String.valueOf(selected));
            targetCountText.setText(String.valueOf(target));
            // The confirm label repeats the combined selected count through the mgm_confirm_count
            // format string.
            confirmButton.setText(getString(R.string.mgm_confirm_count, selected));
        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }

    private void updateEmptyState() {
        try {
            if (candidateAdapter.getItemCount() > 0) {
                allButton.setEnabled(true);
                emptyText.setVisibility(View.GONE);
            } else {
                allButton.setEnabled(false);
                emptyText.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }

    public void filterContacts(String keyword) {
        if (keyword == null) {
            return;
        }
        try {
            // Filters the full list cached under "clist", not the adapter's current items, so a
            // narrower keyword still searches every contact.
            List<SendGiftFriendDTO> all = getChosenList();
            List<SendGiftFriendDTO> matched = new ArrayList<>();
            if (keyword.length() == 0) {
                // An empty keyword restores the full list only if a filter was applied before,
                // which skips a pointless reload on the initial empty text.
                if (lastKeyword.length() > 0) {
                    candidateAdapter.setItems(all);
                    candidateAdapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            } else {
                for (SendGiftFriendDTO a : all) {
                    if (a.getName().toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault())) ||
                            a.getValue().toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
                        matched.add(a);
                    }
                }
                candidateAdapter.setItems(matched);
                candidateAdapter.notifyDataSetChanged();
                updateEmptyState();
                lastKeyword = keyword;
            }
        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }

    private void updateSelectedPanel(SelectedContactAdapter adapter) {
        try {
            // An empty or null adapter hides the panel; the early return skips work when it is
            // already hidden.
            if (adapter == null || adapter.getItemCount() <= 0) {
                if (panelExpanded) {
                    return;
                }

                panelExpanded = true;
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(selectedList, "alpha", selectedList.getAlpha(), 0);
                animator1.setDuration(400);

                // Animates from the current margin to minus the measured height, sliding the panel
                // off the bottom.
                ValueAnimator animator2 = ValueAnimator.ofInt(((RelativeLayout.LayoutParams)selectedList.getLayoutParams()).bottomMargin, -selectedList.getHeight());
                animator2.setDuration(500);
                animator2.setInterpolator(new AccelerateDecelerateInterpolator());
                animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int margin = (int)animation.getAnimatedValue();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)selectedList.getLayoutParams();
                        params.bottomMargin = margin;
                        // Changing the LayoutParams field alone does nothing on screen until
                        // requestLayout is called.
                        selectedList.requestLayout();
                    }
                });

                if (panelAnimator != null && panelAnimator.isRunning()) {
                    // end() jumps the old animation to its final values before the new one starts
                    // from the current margin.
                    panelAnimator.end();
                    panelAnimator = null;
                }
                panelAnimator = new AnimatorSet();
                panelAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                // Only the margin animator plays when hiding, so the alpha is left unchanged.
                panelAnimator.playTogether(animator2);
                panelAnimator.start();
            } else {
                // The panel is already showing, so a further pick needs no animation.
                if (!panelExpanded) {
                    return;
                }

                panelExpanded = false;
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(selectedList, "alpha", selectedList.getAlpha(), 1);
                animator1.setDuration(400);

                ValueAnimator animator2 = ValueAnimator.ofInt(((RelativeLayout.LayoutParams)selectedList.getLayoutParams()).bottomMargin, 0);
                animator2.setDuration(500);
                animator2.setInterpolator(new AccelerateDecelerateInterpolator());
                animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int margin = (int)animation.getAnimatedValue();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)selectedList.getLayoutParams();
                        params.bottomMargin = margin;
                        selectedList.requestLayout();
                    }
                });

                if (panelAnimator != null && panelAnimator.isRunning()) {
                    panelAnimator.end();
                    panelAnimator = null;
                }
                panelAnimator = new AnimatorSet();
                panelAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                // When showing, the fade to alpha 1 (400 ms) and the margin move to 0 (500 ms) run
                // together.
                panelAnimator.playTogether(animator1, animator2);
                panelAnimator.start();
            }
        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }

    public void setTargetCount(int item) {
        // Stored under "data"; getTargetCount returns 0 if it was never set.
        getArguments().putInt("data", item);
    }

    public int getTargetCount() {
        return getArguments().getInt("data", 0);
    }

    public void setFriendList(ArrayList<SendGiftFriendDTO> dto) {
        if (dto == null) {
            // A null list is stored as an EmptyDTO marker. getFriendList turns that marker, or a
            // missing key, back into null.
            getArguments().putSerializable("flist", new EmptyDTO());
        } else {
            getArguments().putSerializable("flist", dto);
        }
    }

    public ArrayList<SendGiftFriendDTO> getFriendList() {
        Serializable data = getArguments().getSerializable("flist");
        if (data != null && data instanceof EmptyDTO) {
            return null;
        }
        return (ArrayList<SendGiftFriendDTO>) data;
    }

    public void setChosenList(ArrayList<SendGiftFriendDTO> dto) {
        if (dto == null) {
            // Same marker scheme as the friend list, under the "clist" key. This cached list is
            // what filterContacts searches.
            getArguments().putSerializable("clist", new EmptyDTO());
        } else {
            getArguments().putSerializable("clist", dto);
        }
    }

    public ArrayList<SendGiftFriendDTO> getChosenList() {
        Serializable data = getArguments().getSerializable("clist");
        if (data != null && data instanceof EmptyDTO) {
            return null;
        }
        return (ArrayList<SendGiftFriendDTO>) data;
    }

    public void setSentCount(int item) {
        getArguments().putInt("scount", item);
    }

    public int getSentCount() {
        // Returns 0 if it was never set, so the quota arithmetic then treats nothing as already
        // sent.
        return getArguments().getInt("scount", 0);
    }
}
