package com.cysario.fly.membercenter.setting.memberdetail;

import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;

/**
 * The member-detail screen as MemberDetailPresenter2 drives it. onResult and onCancel (progress
 * shown and closed) come from ResultListener.
 */
public interface MemberDetailView extends ResultListener {
    void showAlert(String title, String msg);

    void showAvatar(String url, boolean isMember);

    /** Starts the picture picker. */
    void openCamera();

    /** Starts the camera capture. */
    void openGallery();

    void setEmailAndMobile(String email, String mobile);

    void setName(String lastName, String firstName);

    void setAddress(String city, String town, String address);

    void finishWithResult(UserMemberDetailDTO memberDetailDto);

    Resources provideResources();

    void setSaving(boolean isSaving);

    /** Shows the camera / gallery choice for a new avatar. */
    void confirmLeave();
}
