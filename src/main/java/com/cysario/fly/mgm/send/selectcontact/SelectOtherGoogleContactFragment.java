/*
 * Lists the contacts DeviceContactSource returns for the account string saved in the arguments,
 * reusing the list cached through setChosenList once it has been fetched. Contacts chosen through
 * the SelectContactFragment base class go to the target SendGiftInfoFragment.
 */
package com.cysario.fly.mgm.send.selectcontact;

import android.os.Bundle;

import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.mgm.model.ContactSource;
import com.cysario.fly.mgm.model.DeviceContactSource;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.send.SendGiftInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectOtherGoogleContactFragment extends SelectContactFragment {
    private ContactSource contactSource;

    /**
     * The sent count is addCount minus the sum of counts already in friendList; a null list leaves
     * it at addCount.
     */
    public static SelectOtherGoogleContactFragment newInstance(ArrayList<SendGiftFriendDTO> friendList, String acccc, int count, int addCount, int theme) {
        SelectOtherGoogleContactFragment fragment = new SelectOtherGoogleContactFragment();
        fragment.setPageTheme(theme);
        fragment.setTargetCount(count);
        fragment.setFriendList(friendList);
        fragment.getArguments().putString("acccc", acccc);
        int usedCount = 0;
        if (friendList != null) {
            for (SendGiftFriendDTO frd : friendList) {
                usedCount += frd.getCount();
            }
        }
        fragment.setSentCount(addCount - usedCount);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView("輸入Google通訊錄好友");
        }catch(Exception e){
            ErrorLogger.log(e);
        }
    }

    @Override
    List<SendGiftFriendDTO> loadContacts() {
        // The source is created lazily and kept for later loads.
        if (contactSource == null) {
            contactSource = new DeviceContactSource();
        }
        String acccc = getArguments().getString("acccc");
        // A cached list is returned without a new query. The fetched list is cached only on
        // success, and a failed fetch returns null.
        List<SendGiftFriendDTO> contactList = getChosenList();
        if (contactList == null) {
            try {
                contactList = contactSource.getContacts(getActivity(), acccc);
                setChosenList((ArrayList<SendGiftFriendDTO>) contactList);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        return contactList;
    }

    @Override
    void onContactsChosen(ArrayList<SendGiftFriendDTO> contactList) {
        try {
            // The chosen list is passed on only when the target request code is 999; otherwise
            // nothing is delivered.
            if (getTargetRequestCode() == 999) {
                SendGiftInfoFragment fragment = (SendGiftInfoFragment)getTargetFragment();
                fragment.setGoogleFriends(contactList);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
