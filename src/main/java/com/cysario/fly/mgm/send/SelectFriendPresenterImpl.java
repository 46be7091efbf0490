/*
 * Holds the chosen gift, the full gift list and the current friend selection, and turns screen
 * events into view calls. updateSelectedFriends recomputes the total count and enables or disables
 * the next button. refresh redraws the gift and the avatar rows from lists filtered to positive
 * counts. Tapping manual input or Google first checks the Facebook list: if it has entries, a
 * confirm dialog is shown, and its listener clears every selection through the view before
 * continuing. The constructor, each public method and both listeners catch and log any exception,
 * so a null field ends in a log entry rather than a crash.
 */
package com.cysario.fly.mgm.send;

import android.content.DialogInterface;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.model.SendGiftSelectedFriendDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendPresenterImpl implements SelectFriendPresenter {

    /**
     * Receives every display and navigation call; it is assigned once in the constructor.
     */
    private SelectFriendView view;
    /**
     * 目前已選取分享的禮物
     */
    private SendableGiftDTO selectedGift;

    /**
     * 可分享的所有禮物
     */
    private ArrayList<SendableGiftDTO> giftList;

    /**
     * refresh and the click handlers read its four source lists directly, so they need it to be
     * non-null; only countSelected tolerates null.
     */
    private SendGiftSelectedFriendDTO selectedFriends;

    /**
     * Recomputed only by updateSelectedFriends, so a list changed in place is not reflected here
     * until that method runs again.
     */
    private int selectedCount = 0;

    /**
     * Output lists reused by refresh: filterPositiveCount clears and refills each one, so after
     * the first refresh the view gets the same list object each time.
     */
    List<SendGiftFriendDTO> inputFriendsFiltered;
    List<SendGiftFriendDTO> googleFriendsFiltered;
    List<SendGiftFriendDTO> simFriendsFiltered;
    List<SendGiftFriendDTO> fbFriendsFiltered;

    public SelectFriendPresenterImpl(
            SelectFriendView view,
            SendableGiftDTO selectedGift,
            ArrayList<SendableGiftDTO> allGifts,
            SendGiftSelectedFriendDTO selectedFriends
            ) {
        try {
            this.view = view;
            this.selectedGift = selectedGift;
            this.giftList = allGifts;
            // Routed through updateSelectedFriends so the count and the next button state are set
            // from the start; view must already be assigned, because this call uses it.
            updateSelectedFriends(selectedFriends);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Adds the count fields, not the number of entries. For example, Facebook entries with counts
     * 2 and 1 and empty Google, input and SIM lists give 3. A null selection gives 0, but a null
     * inner list throws from sumCounts.
     */
    private int countSelected(SendGiftSelectedFriendDTO selectedFriends) {
        int ret = 0;
        if (selectedFriends != null) {
            ret = sumCounts(selectedFriends.getFacebookList())
                    + sumCounts(selectedFriends.getGoogleList())
                    + sumCounts(selectedFriends.getInputList())
                    + sumCounts(selectedFriends.getSimList());
        }
        return ret;
    }

    /**
     * Clears dest, or creates it when null, then copies in order the entries whose count is above
     * zero; counts 0, 2, 1 keep the second and third. Returns dest so the caller can store it
     * back; source must be non-null.
     */
    private List<SendGiftFriendDTO> filterPositiveCount(ArrayList<SendGiftFriendDTO> source, List<SendGiftFriendDTO> dest)
    {
        if (dest == null)
            dest = new ArrayList<>();

        dest.clear();
        for(int i = 0; i < source.size();i++)
        {
            SendGiftFriendDTO one = source.get(i);
            if (one.getCount()> 0)
                dest.add(one);
        }
        return dest;
    }

    private int sumCounts(ArrayList<SendGiftFriendDTO> list) {
        int ret = 0;
        for (SendGiftFriendDTO one : list)
            ret += one.getCount();
        return ret;
    }

    /**
     * 檢查有無任一contacts 有選擇好友
     */
    boolean hasAnySelected(SendGiftSelectedFriendDTO selectedFriends) {
        // Tests whether the lists are empty, not their counts, so an entry whose count is 0 still
        // passes here even though countSelected adds 0 for it.
        return !selectedFriends.getGoogleList().isEmpty() ||
                !selectedFriends.getInputList().isEmpty() ||
                !selectedFriends.getSimList().isEmpty() ||
                !selectedFriends.getFacebookList().isEmpty();
    }

    @Override
    public void onInputClick() {
        try {
            //1. facebook 是否有contacts.
            if (!selectedFriends.getFacebookList().isEmpty()) {
                // A non-empty Facebook list stops navigation. Confirming the dialog runs
                // inputConfirmListener, which clears all selections and then opens the input
                // picker.
                view.showFacebookClearConfirm(inputConfirmListener);
            }
            else {
                // Passes the live input list and the cached total, so the picker sees what is
                // already selected across all sources.
                view.navigateToInputFriends(selectedFriends.getInputList(), selectedCount);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onGoogleAccountSelected(String account) {
        try {
            // Opens the Google contact picker for that account with the current Google selection
            // and the cached total.
            view.navigateToGoogleFriends(selectedFriends.getGoogleList(), account, selectedCount);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Confirm action of the Facebook dialog before manual input. In the fragment,
     * clearSelectedFriends ends by calling updateSelectedFriends, so selectedFriends and
     * selectedCount are already reset to a count of 0 when the picker opens.
     */
    DialogInterface.OnClickListener inputConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            try {
                view.clearSelectedFriends();
                view.navigateToInputFriends(selectedFriends.getInputList(), selectedCount);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Same clearing step, followed by Google sign-in instead of the input picker.
     */
    DialogInterface.OnClickListener googleConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            try {
                view.clearSelectedFriends();
                view.requestGoogleSignIn();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };


    @Override
    public void refresh() {
        // The fragment calls this from onStart, so it redraws each time the screen starts again.
        try {
            view.showGift(selectedGift);
            // Each source is cut down to entries with a positive count, and the previous filtered
            // list is reused.
            inputFriendsFiltered = filterPositiveCount(selectedFriends.getInputList(),inputFriendsFiltered);
            googleFriendsFiltered = filterPositiveCount(selectedFriends.getGoogleList(),googleFriendsFiltered);
            simFriendsFiltered = filterPositiveCount(selectedFriends.getSimList(),simFriendsFiltered);
            fbFriendsFiltered = filterPositiveCount(selectedFriends.getFacebookList(),fbFriendsFiltered);

            // Each row is asked for 3 avatars; the fragment draws at most that many icons per row.
            view.showInputFriends(inputFriendsFiltered, 3);
            view.showGoogleFriends(googleFriendsFiltered, 3);
            view.showSimFriends(simFriendsFiltered, 3);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void updateSelectedFriends(SendGiftSelectedFriendDTO selectedFriends) {
        try {
            // Stores the reference as given, then derives the total. For example, two input
            // friends with counts 1 and 2 give 3 and enable next, while all-zero counts give 0 and
            // disable it.
            this.selectedFriends = selectedFriends;
            selectedCount = countSelected(selectedFriends);
            view.setNextEnabled(selectedCount > 0);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onGiftSelected(int resultPos) {
        try {
            // resultPos indexes the full gift list. An out-of-range value throws before the
            // assignment, which is logged and leaves the previous gift.
            selectedGift = giftList.get(resultPos);
            view.showGift(selectedGift);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onNextClick() {
        // Moves on to card editing when any of the four lists has an entry; otherwise it shows a
        // prompt toast.
        try {
            //檢查需有一個好友.
            if (hasAnySelected(selectedFriends))
                view.openCardEdit();
            else
                view.showSelectFriendToast();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onGoogleClick() {
        try {
            //1. facebook 是否有contacts.
            if (!selectedFriends.getFacebookList().isEmpty()) {
                // Same Facebook check as onInputClick. The fragment calls this only once the
                // contacts permission is granted.
                view.showFacebookClearConfirm(googleConfirmListener);
            }
            else {
                view.requestGoogleSignIn();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
