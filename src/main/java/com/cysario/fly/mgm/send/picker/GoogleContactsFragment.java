/*
 * Lets the user pick gift recipients from an address book reached through a PhoneContactSource,
 * with a provider string kept in the fragment arguments. newInstance stores the page settings and
 * a starting figure in the arguments. loadFriends loads the contacts once, caches them with
 * setContactList, and returns the cached list on later calls. The chosen list goes back to the
 * target SelectGiftFriendFragment through updateGoogleFriends.
 */
package com.cysario.fly.mgm.send.picker;

import android.os.Bundle;

import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.model.ContactSource;
import com.cysario.fly.mgm.model.PhoneContactSource;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.send.SelectGiftFriendFragment;

import java.util.ArrayList;
import java.util.List;

public class GoogleContactsFragment extends BaseGiftFriendFragment {

    private ContactSource dataSource;

    /**
     * The figure passed to setSelectedCount is availableCount minus the gift count of each friend
     * already chosen. For example, availableCount 5 with friends holding 2 and 1 gives 2. A null
     * friendList leaves availableCount unchanged.
     */
    public static GoogleContactsFragment newInstance(ArrayList<SendGiftFriendDTO> friendList, String provider, int totalCount, int availableCount, int theme) {
        GoogleContactsFragment viewer = new GoogleContactsFragment();
        viewer.setPageTheme(theme);
        viewer.setTotalCount(totalCount);
        viewer.setFriendList(friendList);
        viewer.getArguments().putString("acccc", provider);

        int remainingCount = availableCount;
        if (friendList != null) {
            for (SendGiftFriendDTO friend : friendList)
                remainingCount -= friend.getCount();
        }
        viewer.setSelectedCount(remainingCount);
        return viewer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A failure in analytics is caught and logged, so it cannot break the lifecycle call.
            AnalyticsTracker.sendAppView("輸入Google通訊錄好友");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    List<SendGiftFriendDTO> loadFriends() {
        // The data source is created lazily on the first load and reused afterwards.
        if (dataSource == null)
            dataSource = new PhoneContactSource();

        String provider = getArguments().getString("acccc");
        List<SendGiftFriendDTO> items = getContactList();
        // Contacts are fetched only when nothing is cached yet. If the load throws, the error is
        // logged, nothing is cached, and null is returned.
        if (items == null) {
            try {
                items = dataSource.loadContacts(getActivity(), provider);
                setContactList((ArrayList<SendGiftFriendDTO>) items);

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        return items;
    }

    @Override
    void submitSelection(ArrayList<SendGiftFriendDTO> googleFriendList) {
        try {
            // send back friend list to selectFriend fragment
            if (getTargetRequestCode() == 999) {
                SelectGiftFriendFragment selectFriendFragment = (SelectGiftFriendFragment) getTargetFragment();
                selectFriendFragment.updateGoogleFriends(googleFriendList);
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
