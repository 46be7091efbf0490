/*
 * A contact picker fed from the device address book. newInstance stores the quota, the prior
 * friend list and a derived sent count in the arguments. loadContacts reads device contacts once
 * and caches them under the chosen-list argument, so searching and later loads reuse that copy.
 * Confirmed picks go to the target fragment only for request code 999.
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

public class SelectDeviceContactFragment extends SelectContactFragment {

    public static SelectDeviceContactFragment newInstance(ArrayList<SendGiftFriendDTO> fList, int goalQuantity, int availableQuantity, int pageTheme) {
        SelectDeviceContactFragment instance = new SelectDeviceContactFragment();
        instance.setPageTheme(pageTheme);
        instance.setTargetCount(goalQuantity);
        instance.setFriendList(fList);

        int toDistribute = 0;
        if (fList != null) {
            for (SendGiftFriendDTO f : fList) {
                toDistribute += f.getCount();
            }
        }
        // Subtracts the units already assigned in fList from the available quantity. For example,
        // 10 available with counts 2 and 1 gives 7, which is stored as the sent count.
        int leftCount = availableQuantity - toDistribute;
        instance.setSentCount(leftCount);

        return instance;
    }

    private ContactSource deviceContacts;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            AnalyticsTracker.sendAppView("輸入手機通訊錄好友");
        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }

    @Override
    List<SendGiftFriendDTO> loadContacts() {
        // The source is created lazily, on the first load only.
        if (deviceContacts == null) {
            deviceContacts = new DeviceContactSource();
        }
        // A cached list from an earlier load is reused, so the device is queried only while no
        // list is stored.
        List<SendGiftFriendDTO> all = getChosenList();
        if (all == null) {
            try {
                all = deviceContacts.getContacts(getActivity());
                // If the read or the cast throws, the error is logged and nothing is cached.
                // Whatever getContacts returned, or null, is still returned.
                setChosenList((ArrayList<SendGiftFriendDTO>) all);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        return all;
    }

    @Override
    void onContactsChosen(ArrayList<SendGiftFriendDTO> chosenList) {
        try {
            // Only with request code 999 is the target treated as a SendGiftInfoFragment;
            // otherwise the chosen list is dropped.
            if (getTargetRequestCode() == 999) {
                ((SendGiftInfoFragment) getTargetFragment()).setSimFriends(chosenList);
            }
        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
