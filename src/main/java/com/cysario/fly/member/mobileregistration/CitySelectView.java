/*
 * Declares what a city-selection screen lets its controller drive: loading and empty states, the
 * city list and chosen city, picker enabling, error text, closing the page and access to
 * Resources.
 */
package com.cysario.fly.member.mobileregistration;

import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.location.CityDTO;

import java.util.List;

public interface CitySelectView extends ResultListener {
    void showSelectedCity(String city);

    void hideLoading();

    void setCityPickerEnabled(boolean on);

    void showLoading();

    void showEmptyState();

    Resources provideResources();

    void showErrorMessage(String message, boolean isIgnore);

    void finishPage();

    void refreshCityList();

    void showCityList(List<CityDTO> cityList);

}
