/*
 * Chooses its behaviour from the MemberService value given at construction. For RegisterNewMember
 * it answers at once with a fixed failure dialog and sends nothing. For RegisterCity it fetches
 * the city list from the location service on the io scheduler and fills the screen on the main
 * thread. Any other value throws.
 */
package com.cysario.fly.compatibility.login;

import android.content.Context;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.location.CityDTO;
import com.teldebex.e7plife.enumeration.NetworkService.MemberService;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * One member-service call of {@link RegistActivity}: RegisterCity loads the city list into its
 * spinner through the app's server. The server offers no e-mail and password sign-up
 * (RegisterNewMember), so that call is refused with the app's own "sign up in the browser" message.
 */
class RegisterTask {
    private final Context context;
    private final RegistActivity screen;
    private final MemberService service;

    RegisterTask(Context context, RegistActivity screen, MemberService service) {
        this.context = context;
        this.screen = screen;
        this.service = service;
    }

    void execute() {
        // Checked before the network branch, so no request goes out for this value; false is
        // passed to showResultDialog along with the message.
        if (service == MemberService.RegisterNewMember) {
            screen.showResultDialog("很抱歉，系統發生不明問題，請透過瀏覽器註冊。", false);
            return;
        }
        // Any other MemberService value fails at once with IllegalArgumentException.
        if (service != MemberService.RegisterCity) throw new IllegalArgumentException("not a call of this screen: " + service);
        ServiceRegistry.getInstance().locationService.fetchCityList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<WebApiCmdResponse<List<CityDTO>>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<CityDTO>>> response) {
                        // Only the body is checked, not the HTTP status; a missing body or missing
                        // data leaves the spinner as it was, with no message.
                        if (response.body() == null || response.body().getData() == null) return;
                        // The list is stored on the screen first, and the spinner is then filled
                        // from that same list.
                        screen.cityList = response.body().getData();
                        screen.populateCitySpinner(screen.cityList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the user sees no message and the spinner stays
                        // unfilled.
                        LogUtils.logException(e);
                    }
                });
    }
}
