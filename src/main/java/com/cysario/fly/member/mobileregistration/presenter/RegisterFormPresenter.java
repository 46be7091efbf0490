/*
 * Handles a profile form: it checks an optional email, then starts an optional avatar upload and a
 * profile save side by side, and closes the page once the save has succeeded, no upload is
 * outstanding and no upload reply reported failure in its body. The flags avatarPending,
 * profileSaved and shouldNotify are reset on each submit, set by the callbacks and read by
 * finishIfDone; both Singles are observed on the main thread, so the callbacks run one at a time.
 * onComplete cancels the registration presenter, releases the profile request and clears all
 * subscriptions.
 */
package com.cysario.fly.member.mobileregistration.presenter;

import android.graphics.Bitmap;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.location.LocationLookup;
import com.cysario.fly.member.mobileregistration.CitySelectView;
import com.cysario.fly.member.mobileregistration.model.MemberPicData;
import com.cysario.fly.member.mobileregistration.model.ProfileData;
import com.cysario.fly.member.mobileregistration.model.ProfileRequest;
import com.cysario.fly.member.mobileregistration.model.ProfileRequestImpl;
import com.cysario.fly.member.mobileregistration.model.RegistrationPresenter;
import com.cysario.fly.member.mobileregistration.model.RegistrationPresenterImpl;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import retrofit2.Response;

public class RegisterFormPresenter implements RegisterFormView {
    private CitySelectView view;
    private RegistrationPresenter presenter;
    private ProfileRequest profileRequest;
    /**
     * Empty listener handed to the registration presenter in the constructor.
     */
    private RegistrationPresenter.RegistrationListener listener = new RegistrationPresenter.RegistrationListener() {
    };
    /**
     * Flips on each onToggleLocation; true means the full city list is showing.
     */
    private boolean locationPicking = false;
    private boolean allowEmptyEmail = false;
    private boolean shouldNotify = true;
    /**
     * True from submit until the avatar reply arrives; finishIfDone waits while it is set.
     */
    private boolean avatarPending = false;
    /**
     * Set only when the profile save succeeds; without it the page never closes.
     */
    private boolean profileSaved = false;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public RegisterFormPresenter(CitySelectView v) {
        this.view = v;
        presenter = new RegistrationPresenterImpl();
        // setListener also aborts any pending load, though a fresh presenter has none.
        presenter.setListener(listener);
        profileRequest = new ProfileRequestImpl();
    }


    @Override
    public void onNextClick() {

        view.showEmptyState();
    }

    @Override
    public void onCitySelected(CityDTO item) {
        // The list is refreshed before the choice is shown; a null item shows an empty name.
        view.refreshCityList();
        String selected = "";
        if (item != null) {
            selected = item.getName();
        }
        view.showSelectedCity(selected);
    }

    @Override
    public void onToggleLocation() {
        locationPicking = !locationPicking;
        if (locationPicking) {
            // The first toggle shows every city from LocationLookup, the next one only refreshes
            // the list.
            view.showCityList(LocationLookup.getAllCities());
        } else {
            view.refreshCityList();
        }
    }

    @Override
    public void closePage() {
        view.finishPage();
    }

    @Override
    public void onComplete() {
        view.onCancel();
        presenter.cancel();
        profileRequest.release();
        // Clearing the subscriptions means no late reply can call finishIfDone after teardown.
        disposables.clear();
    }

    @Override
    public void onInputChanged(String input) {
        // With allowEmptyEmail set, the city picker stays enabled even for empty input.
        if (input.length() > 0 || allowEmptyEmail) {
            view.setCityPickerEnabled(true);
        } else {
            view.setCityPickerEnabled(false);
        }
    }

    @Override
    public void onAvatarClick() {
        view.hideLoading();
    }

    @Override
    public void onDateClick() {
        view.showLoading();
    }

    @Override
    public void submitProfile(Bitmap avatarBitmap, String first, String last, String email, CityDTO city) {
        view.showErrorMessage("", false);

        if (email.length() > 0) {
            String emailPattern = "^[a-zA-Z0-9_%+-][a-zA-Z0-9._%+-]+@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
            if (!email.matches(emailPattern)) {
                String hintText = view.provideResources().getString(R.string.mobile_register_finish_email_format_error);
                view.showErrorMessage(hintText, true);
                return;
            }
        }

        String waitText = view.provideResources().getString(R.string.msg_wait);
        view.onResult(waitText, false);
        // All three flags are reset before either call starts, so state from an earlier submit
        // cannot close or block this one.
        shouldNotify = true;
        // Set before the upload starts so that a save finishing first still waits for the avatar.
        avatarPending = avatarBitmap != null;
        profileSaved = false;
        if (avatarBitmap != null) {
            uploadAvatar(avatarBitmap);
        }
        // "-1" is sent when no city is chosen.
        String cityId = "-1";
        if (city != null) {
            cityId = city.getId().toString();
        }
        // The save runs whether or not an avatar is uploaded.
        submitRegistration(first, last, email, cityId);
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and sends it as the multipart part "upload"
     * with a fixed file name and the image/jpeg type.
     */
    private void uploadAvatar(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte[] ba = bao.toByteArray();
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", "17Temp.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), ba));
        disposables.add(ServiceRegistry.getInstance().accountService.updateMemberPic(body).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<MemberPicData>>>() {
            @Override
            public void onError(Throwable e) {
                // A transport error shows the raw message but leaves shouldNotify alone, so the
                // page can still close once the save succeeds.
                view.onCancel();
                view.showErrorMessage(e.getMessage(), true);
                avatarPending = false;
                finishIfDone();
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<MemberPicData>> val) {
                view.onCancel();
                // Cleared before the body checks so every reply, good or bad, unblocks
                // finishIfDone.
                avatarPending = false;
                if (val.isSuccessful() && val.body() != null) {
                    if (val.body().isResponseOK() && val.body().isDataValid()) {
                        shouldNotify = true;
                        MemberManager manager = MemberManager.getInstance();
                        if (manager.hasMemberTicket()) {
                            // The returned picture path is stored only for a member holding a
                            // ticket; otherwise it is just logged.
                            manager.setProfileImagePath(val.body().getData().getMemberPic());
                        } else {
                            LogUtils.logObject("user not authenticated");
                        }
                    } else {
                        // A body-level rejection keeps the page open for this submit.
                        shouldNotify = false;
                        view.showErrorMessage(val.body().getMessage(), true);
                    }
                } else {
                    // An HTTP failure or empty body shows the status message but does not block
                    // closing.
                    view.showErrorMessage(val.message(), true);
                }
                finishIfDone();
            }

        }));
    }

    /**
     * Saves names, email and city id; only an OK body marks the save as done.
     */
    private void submitRegistration(String first, String last, String email, String cityId) {
        disposables.add(ServiceRegistry.getInstance().accountService.saveMobileMemberRegisterInfo(first, last, email, cityId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<ProfileData>>>() {
            @Override
            public void onError(Throwable e) {
                view.onCancel();
                view.showErrorMessage(FlyTextUtils.withNetworkCode(e.getMessage(), null, null), true);
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<ProfileData>> val) {
                view.onCancel();
                if (val.isSuccessful() && val.body() != null) {
                    if (val.body().isResponseOK()) {
                        MemberManager manager = MemberManager.getInstance();
                        // Names are copied only when the member holds a ticket and the data is
                        // valid, but the save counts as done either way.
                        if (manager.hasMemberTicket() && val.body().isDataValid()) {
                            manager.setName(val.body().getData().getFirstName(), val.body().getData().getLastName());
                        } else {
                            LogUtils.logObject("user not authenticated");
                        }
                        // Closes once no upload is pending and no avatar rejection has cleared the flag.
                        profileSaved = true;
                        finishIfDone();
                    } else {
                        // On failure profileSaved stays false, so the page stays open for another
                        // submit.
                        view.showErrorMessage(FlyTextUtils.withNetworkCode(val.body().getMessage(), val.code(), val.body().getCode()), true);
                    }
                } else {
                    view.showErrorMessage(FlyTextUtils.withNetworkCode(val.message(), val.code(), null), true);
                }
            }

        }));
    }

    /**
     * Closes only when all three flags agree. If the save returns first, profileSaved is true but
     * avatarPending still blocks; a later successful upload clears it and the page closes, while a
     * rejected upload sets shouldNotify false and it stays open.
     */
    private void finishIfDone() {
        if (!avatarPending && profileSaved && shouldNotify) {
            view.finishPage();
        }
    }
}
