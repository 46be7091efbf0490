/*
 * Declares two cancel operations and an empty callback type for presenters.
 */
package com.cysario.fly.membercenter.model.user;

public interface UserMemberDetailPresenter {

    void cancel();
    void cancelAndNotify(PresenterCallback callback);

    interface PresenterCallback {

    }

}
