/*
 * Form actions that RegisterFormPresenter implements, covering city picking, input changes, avatar
 * and date taps and profile submission; extending Runnable2 adds onComplete as the teardown call.
 */
package com.cysario.fly.member.mobileregistration.presenter;

import android.graphics.Bitmap;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.location.CityDTO;

public interface RegisterFormView extends Runnable2 {

    void onNextClick();

    void onCitySelected(CityDTO item);

    void onToggleLocation();

    void closePage();

    void onInputChanged(String input);

    void onAvatarClick();

    void onDateClick();

    /**
     * avatarBitmap and city may be null, and email may be empty; the other strings are sent as
     * given.
     */
    void submitProfile(Bitmap avatarBitmap, String first, String last, String email, CityDTO city);
}
