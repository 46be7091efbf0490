/*
 * Defines what the friend-selection presenter may ask of its screen: draw avatar rows per source,
 * show the gift, enable next, open the input, Google contact or card-edit screens, confirm
 * clearing Facebook picks, start Google sign-in, prompt for a friend and clear every selection.
 */
package com.cysario.fly.mgm.send;

import android.content.DialogInterface;

import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.callback.ResultListener;

import java.util.ArrayList;
import java.util.List;

public interface SelectFriendView extends ResultListener {
    /**
     * avatarCount is the most icons the row should draw from the list.
     */
    void showInputFriends(List<SendGiftFriendDTO> uIFriendDTOList, int avatarCount);
    void showGoogleFriends(List<SendGiftFriendDTO> uIFriendDTOList, int avatarCount);
    void showSimFriends(List<SendGiftFriendDTO> uIFriendDTOList, int avatarCount);

    void navigateToInputFriends(ArrayList<SendGiftFriendDTO> friendList, int selectedCount);

    void navigateToGoogleFriends(ArrayList<SendGiftFriendDTO> friendList, String account, int selectedCount);

    void openCardEdit();

    void setNextEnabled(boolean b);

    void showGift(SendableGiftDTO senableGiftDTO);

    void showFacebookClearConfirm(DialogInterface.OnClickListener confirm);

    void requestGoogleSignIn();

    void showSelectFriendToast();

    void clearSelectedFriends();
}
