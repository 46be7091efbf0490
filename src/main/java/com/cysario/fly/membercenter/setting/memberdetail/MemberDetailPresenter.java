/*
 * Declares what the member-detail edit screen asks of its presenter: load the details, save the
 * form with an avatar bitmap, and three photo-source steps.
 */
package com.cysario.fly.membercenter.setting.memberdetail;

import android.graphics.Bitmap;

import com.cysario.fly.callback.Runnable2;

public interface MemberDetailPresenter extends Runnable2 {

	void saveMemberDetail(Bitmap avatarBitmap, String lastName, String firstName, String email, String mobileAuth, String city, String town, String address);

	void loadDetail();

	void openCamera();

	void openGallery();

    void pickFromGallery();
}
