/*
 * Keeps three listener lists, one per result kind. Each request runs on an IO thread, and its
 * result is handed on the main thread to every listener of that kind. Copy-on-write lists let a
 * listener add or remove itself while it is being called without breaking the loop.
 */
package com.cysario.fly.member.registration.model;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.member.authentication.LoginResponse;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.session.MemberManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * {@link ExternalAccountRegistration} through the app's server: the city list
 * (locationService.fetchCityList) and the external-account sign-up (accountService.registerExternalMember,
 * which also logs the new member in). The server offers no e-mail and password sign-up, so
 * {@link #submit} is refused with the app's own "sign up in the browser" message.
 */
public class ExternalAccountRegistrationClient implements ExternalAccountRegistration {
    private final List<AreaListListener2> areaListeners = new CopyOnWriteArrayList<>();
    private final List<RegionListListener> formListeners = new CopyOnWriteArrayList<>();
    private final List<AreaListListener> externalListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(AreaListListener2 listener) {
        areaListeners.add(listener);
    }

    @Override
    public void addListener(RegionListListener listener) {
        formListeners.add(listener);
    }

    @Override
    public void addListener(AreaListListener listener) {
        externalListeners.add(listener);
    }

    @Override
    public void removeListener(AreaListListener2 listener) {
        areaListeners.remove(listener);
    }

    @Override
    public void removeListener(RegionListListener listener) {
        formListeners.remove(listener);
    }

    @Override
    public void removeListener(AreaListListener listener) {
        externalListeners.remove(listener);
    }

    @Override
    public void fetchAreas() {
        ServiceRegistry.getInstance().locationService.fetchCityList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<List<CityDTO>>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<CityDTO>>> response) {
                        // A reply without a body or list is dropped without telling listeners, and
                        // a failure below is only logged. Listeners hear only of a loaded list.
                        if (response.body() == null || response.body().getData() == null) return;
                        for (AreaListListener2 l : areaListeners) l.onAreasLoaded(response.body().getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logException(e);
                    }
                });
    }

    @Override
    public void submit(RegistrationForm form) {
        // Answered at once with no request sent. Every form listener gets the same message,
        // whatever the form holds.
        for (RegionListListener l : formListeners) l.onRegistrationResult("很抱歉，系統發生不明問題，請透過瀏覽器註冊。");
    }

    @Override
    public void register(ExternalAccountRequest request) {
        // signType: 1 Facebook, 0 PayEasy; a missing city goes as "-1".
        String cityId = request.city == null || request.city.getId() == null ? "-1" : request.city.getId().toString();
        // For example, a Facebook sign-up in city 12 goes out with cityId "12" and signType "1".
        // The device id is read from the app context on each call.
        String signType = request.type == ExternalAccountType.Facebook ? "1" : "0";
        ServiceRegistry.getInstance().accountService
                .registerExternalMember(request.email, cityId, SystemUtility.getDeviceId2(FlyApp.getInstance()), request.externalId, signType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<LoginDTO>> response) {
                        LoginDTO data = response.body() == null ? null : response.body().getData();
                        // Success needs both a body with data and the data's own login flag.
                        // processLoginData runs first, so listeners already find the member logged
                        // in.
                        if (data != null && data.isLoginSuccess()) {
                            MemberManager.getInstance().processLoginData(data);
                            for (AreaListListener l : externalListeners) l.onRegisterSuccess();
                        } else {
                            // A refusal with data is wrapped in a LoginResponse so listeners can
                            // read why. No body or no data gives null, the same as a transport
                            // failure below.
                            for (AreaListListener l : externalListeners) l.onRegisterResult(data == null ? null : new LoginResponse(data));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logException(e);
                        for (AreaListListener l : externalListeners) l.onRegisterResult(null);
                    }
                });
    }
}
