/*
 * Runs one member-service request for the external sign-up screen and writes its result back into
 * that screen's fields and methods. The service value chosen at construction decides the request:
 * the city request fills screen.cities and the spinner, while the sign-up request reads
 * screen.email, cityId, externalId and signType and passes back either the login data or a
 * message. Both requests run on the io scheduler and deliver on the main thread, so the screen's
 * methods are called on the UI thread. The screen fields must be set before execute, because they
 * are read when it runs.
 */
package com.teldebex.e7plife.activity.login;

import android.content.Context;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.member.login.model.LoginDTO;
import com.teldebex.e7plife.enumeration.NetworkService;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * One member-service call of {@link RegistExternal}, through the app's server: RegisterCity loads
 * the city list into the screen's spinner, RegisterExternalMember signs the external account up
 * with the screen's e-mail, city, sign type and external id and hands the reply back.
 */
class MemberServiceTask {
    /**
     * Used only to read the device id sent with the sign-up request.
     */
    private final Context context;
    private final RegistExternal screen;
    /**
     * Chooses the request; only RegisterCity and RegisterExternalMember are accepted by execute.
     */
    private final NetworkService.MemberService service;

    MemberServiceTask(Context context, RegistExternal screen, NetworkService.MemberService service) {
        this.context = context;
        this.screen = screen;
        this.service = service;
    }

    void execute() {
        switch (service) {
            case RegisterCity:
                // Results arrive on the main thread, so onSuccess can fill the spinner directly.
                ServiceRegistry.getInstance().locationService.fetchCityList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<List<CityDTO>>>>() {
                            @Override
                            public void onSuccess(Response<WebApiCmdResponse<List<CityDTO>>> response) {
                                // A missing body or list leaves the current cities and spinner as
                                // they were, and the user is shown nothing.
                                if (response.body() == null || response.body().getData() == null) return;
                                screen.cities = response.body().getData();
                                screen.populateCitySpinner(screen.cities);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed city load is only logged; the spinner keeps whatever it
                                // already had.
                                LogUtils.logException(e);
                            }
                        });
                break;
            case RegisterExternalMember:
                // The screen's fields are read at this moment, and String.valueOf turns the sign
                // type into the text the request takes.
                ServiceRegistry.getInstance().accountService
                        .registerExternalMember(screen.email, screen.cityId, SystemUtility.getDeviceId2(context),
                                screen.externalId, String.valueOf(screen.signType))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
                            @Override
                            public void onSuccess(Response<WebServiceCmdResponse<LoginDTO>> response) {
                                // No body or no data counts as a failure and shows the HTTP status
                                // message, for example "Not Found" for a 404.
                                if (response.body() == null || response.body().getData() == null) {
                                    screen.showResultDialog(response.message(), false);
                                } else {
                                    screen.handleRegisterReply(response.body().getData());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.logException(e);
                                // Network or parsing failures show the exception's message in the
                                // same failure dialog.
                                screen.showResultDialog(e.getMessage(), false);
                            }
                        });
                break;
            default:
                // The other member services, such as the logins and RegisterNewMember, fail here
                // at once instead of being ignored.
                throw new IllegalArgumentException("not a call of this screen: " + service);
        }
    }
}
