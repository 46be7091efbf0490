/*
 * Lists the screen events a friend-selection presenter handles: picker taps, a chosen Google
 * account or gift, refresh, new selections and the next step.
 */
package com.cysario.fly.mgm.send;

import com.cysario.fly.mgm.model.SendGiftSelectedFriendDTO;
import com.cysario.fly.callback.Runnable2;

public interface SelectFriendPresenter extends Runnable2 {

    void onInputClick();

    void onGoogleAccountSelected(String account);

    void refresh();

    void updateSelectedFriends(SendGiftSelectedFriendDTO selectedFriends);

    void onGiftSelected(int resultPos);

    void onNextClick();

    void onGoogleClick();
}
