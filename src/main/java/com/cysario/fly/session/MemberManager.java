/*
 * Keeps the signed-in member's profile in memory and the login ticket and access token in default
 * SharedPreferences, and judges whether that session is still usable. The single, lazily built
 * instance first loads the profile last saved through AppPrefs. Login replies go through
 * processLoginData, which saves or clears the ticket and token. While a ticket is stored, it
 * copies the member into the profile via updateProfile, which marks the static session flag ready
 * and writes the profile back to AppPrefs. isTicketFresh combines ticket age, token expiry, that
 * flag and the member id; ensureLogin uses it to skip or run refreshLogin.
 */
package com.cysario.fly.session;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.NetRequest;
import com.cysario.fly.app.network.NetRequestType;
import com.cysario.fly.app.network.TypedResponseHandler;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.NetUtility;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.fcm.FcmRegistrar;
import com.cysario.fly.member.login.model.LoginDTO;
import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

/**
 * Manages all member information, to retrieve information regarding current
 * member, use the {@link MemberManager}
 */
public class MemberManager implements AccountInfo {

    private static MemberManager instance;
    /**
     * Starts false in each process and is set only by markSessionReady, which updateProfile calls.
     * Both isTicketFresh and checkLogin require it to be true.
     */
    private static boolean sessionReady;
    private AccountInfoImpl profile = new AccountInfoImpl();

    /**
     * Loads the last saved profile so the getters answer before any network login. The saved
     * mobile number goes through setMobileAuthNumber, which writes it with profile.setMobile.
     */
    private MemberManager() {
        AppPrefs pref = new AppPrefs(FlyApp.getInstance());
        setProfile(pref.getUserAcct(), pref.getUserFirstName(), pref.getUserLastName(), pref.getUserImagePath(), pref.getMemberUserId());
        setMobileAuth(pref.isMobileAuth(), pref.getMobileAuthNumber());
        setMobileAuthNumber(pref.getUserMobileNumber());
        setUserEmail(pref.getUserEmail());
    }

    /**
     * An expiry of 0 makes the token check in isTicketFresh fail, because now plus 20 minutes
     * minus 0 is positive.
     */
    private void clearAccessToken() {
        getPrefs().edit()
                .putString("MEMBER_ACCESS_TOKEN", "")
                .putLong("MEMBER_ACCESS_TOKEN_EXPIRED_SEC", 0)
                .apply();
    }

    /**
     * An empty ticket or a member id of 0 makes hasMemberTicket return false.
     */
    private void clearMemberTicket() {
        getPrefs().edit()
                .putString("PREFS_MEMBER_TICKET_ID", "")
                .putInt("PREFS_MEMBER_USER_ID", 0)
                .putLong("PREFS_MEMBER_TICKET_TIME", 0)
                .apply();
    }

    public static MemberManager getInstance() {
        if (instance == null) {
            instance = new MemberManager();
        }
        return instance;
    }

    /**
     * The ticket and token keys live in the app's default SharedPreferences, read fresh on each
     * call.
     */
    private SharedPreferences getPrefs() {
        FlyApp f = FlyApp.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(f);
    }

    @Deprecated
    private boolean loginByTicket(int memberId, String ticket) {
        // Returns false straight away with no network. Otherwise it waits for the status from
        // NetUtility.execute.
        if (!SystemUtility.isNetworkConnected()) return false;
        String driverId = SystemUtility.getDefaultDeviceId();

        NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
        builder.setUseCache(true);
        String path = "/WebService/sso/MemberService.asmx/ContactLoginByTicket";
        builder.setPath(path);
        builder.putParam("id", String.valueOf(memberId));
        builder.putParam("ticket", ticket);
        builder.putParam("driverId", driverId);
        NetRequest request = builder.build();

        TypeToken<LoginDTO> typeToken = new TypeToken<LoginDTO>() {
        };
        TypedResponseHandler<LoginDTO> handler = new TypedResponseHandler<LoginDTO>(typeToken);
        Integer httpStatus = NetUtility.execute(request, handler);
        // Anything other than a non-null 200 with a successful handler returns false, and the
        // stored ticket is left as it was.
        if (httpStatus != null && httpStatus == 200 && handler.isSuccess()) {
            processLoginData(handler.getData());
            return true;
        }
        return false;
    }

    private void saveAccessToken2(String accessToken, int accessTokenExpiredSec) {
        LogUtils.logDebug("saveAccessToken");
        LogUtils.logDebug("accessTokenExpiredSec(" + accessTokenExpiredSec + ")");
        long curTime = System.currentTimeMillis();
        // Stores an absolute time in epoch milliseconds, not seconds. For example, 3600 seconds
        // saved at time T gives T + 3,600,000.
        long expiredTime = accessTokenExpiredSec * 1000 + curTime;
        getPrefs().edit()
                .putString("MEMBER_ACCESS_TOKEN", accessToken)
                .putLong("MEMBER_ACCESS_TOKEN_EXPIRED_SEC", expiredTime)
                .apply();
    }

    private void saveMemberTicket2(int memberId, String ticket) {
        LogUtils.logDebug("saveMemberTicket");
        // The time of saving is what isTicketFresh measures the ticket's age from.
        long ticketTime = System.currentTimeMillis();
        getPrefs().edit()
                .putString("PREFS_MEMBER_TICKET_ID", ticket)
                .putInt("PREFS_MEMBER_USER_ID", memberId)
                .putLong("PREFS_MEMBER_TICKET_TIME", ticketTime)
                .apply();
    }

    public boolean hasMemberTicket() {
        SharedPreferences sp = getPrefs();
        int memberId = sp.getInt("PREFS_MEMBER_USER_ID", 0);
        String ticket = sp.getString("PREFS_MEMBER_TICKET_ID", "");
        // Needs both a non-empty ticket and a non-zero member id.
        return !(ticket.equals("") || memberId == 0);
    }

    public boolean isMobileBound() {
        // Counts as bound if the mobile is authenticated or an auth number is present.
        return isMobileAuthed() || !FlyTextUtils.isNullOrEmpty(getMobileAuthNumber());
    }

    public boolean isTicketFresh() {
        SharedPreferences sp = getPrefs();
        if (!hasMemberTicket()) return false;
        long ticketRetrievalTime = sp.getLong("PREFS_MEMBER_TICKET_TIME", 0);
        long curTime = System.currentTimeMillis();
        long diff = curTime - ticketRetrievalTime;
        // Ticket is considered fresh if ticket is not older than 20 minutes.
        boolean ticketFresh = (diff < 20 * 60 * 1000);
        long accessTokenExpiredTime = curTime + 20 * 60 * 1000;
        long expiredSec = sp.getLong("MEMBER_ACCESS_TOKEN_EXPIRED_SEC", 0);
        // The token must have more than 20 minutes left. An expiry 30 minutes ahead gives 20 − 30
        // = −10 minutes, which passes. An expiry 15 minutes ahead gives +5 minutes, which fails.
        boolean tokenNotExpired = (accessTokenExpiredTime - expiredSec) < 0;
        return ticketFresh && sessionReady && tokenNotExpired && getId() != null;
    }

    // region AccountInfo

    @Override
    public String getAccount() {
        return profile.getAccount();
    }

    @Override
    public String getFbId() {
        return profile.getFbId();
    }

    @Override
    public String getFirstName() {
        return profile.getFirstName();
    }

    @Override
    public Integer getId() {
        return profile.getId();
    }

    @Override
    public String getLastName() {
        return profile.getLastName();
    }

    @Override
    public String getMobile() {
        return profile.getMobile();
    }

    @Override
    public String getMobileAuthNumber() {
        return profile.getMobileAuthNumber();
    }

    @Override
    public String getPayeasyId() {
        return profile.getPayeasyId();
    }

    @Override
    public String getProfileImagePath() {
        return profile.getProfileImagePath();
    }

    @Override
    public String getUserEmail() {
        return profile.getUserEmail();
    }

    public boolean isFullyAuthenticated() {
        // The ticket check repeats the one inside isTicketFresh. The added condition is that a
        // mobile number is bound.
        return hasMemberTicket() && isTicketFresh() && isMobileBound();
    }

    @Override
    public boolean isMobileAuthed() {
        return profile.isMobileAuthed();
    }

    // endregion

    public void logout() {
        // Does nothing without a stored ticket. With one, the server logout runs in the
        // background, while the local clearing below runs at once without waiting for its reply.
        if (hasMemberTicket()) {
            io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse>> disposableSingleObserver = new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                @Override
                public void onError(Throwable e) {
                    // Cookies are cleared whether the server call fails or succeeds.
                    final AppPrefs appPrefs = new AppPrefs(FlyApp.getInstance());
                    appPrefs.clearCookie();
                }

                @Override
                public void onSuccess(Response<WebServiceCmdResponse> loginDTOWebServiceCmdResponse) {
                    final AppPrefs appPrefs = new AppPrefs(FlyApp.getInstance());
                    appPrefs.clearCookie();
                }
            };

            String driverId = SystemUtility.getDefaultDeviceId();

            ServiceRegistry.getInstance()
                    .accountService
                    .contactLogout(driverId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(disposableSingleObserver);

            // Disables push notices, wipes the saved user data and the in-memory profile, logs out
            // of Facebook and clears the app config, in that order.
            new FcmRegistrar().disableNotice();
            new AppPrefs(FlyApp.getInstance()).clearUserData();
            profile.reset();
            ModelFactory.getFacebookHelper().logout();
            FlyApp.getInstance().getConfig().clearConfig();
        }
    }

    public void processLoginData(LoginDTO data) {
        try {
            LogUtils.logDebug("processLoginData");
            // A failed login result clears both the ticket and the token, so isTicketFresh then
            // returns false.
            if (data.getLoginResult().isSuccess()) {
                LogUtils.logDebug("isSuccess");
                int memberId = data.getSignInMember().getId();
                String loginTicket = data.getLoginTicket();
                String accessToken = data.getAccessToken();
                int accessTokenExpiredSec = data.getAccessTokenExpiredSec();
                saveMemberTicket2(memberId, loginTicket);
                saveAccessToken2(accessToken, accessTokenExpiredSec);
            } else {
                clearMemberTicket();
                clearAccessToken();
            }
            MemberManager user = getInstance();
            // Checks the stored state after saving. A successful reply with an empty ticket or a
            // member id of 0 therefore leaves the profile unchanged.
            if (user.hasMemberTicket()) {
                LogUtils.logDebug("user.isAuthenticated()");
                user.updateProfile(data.getSignInMember());
            } else {
                LogUtils.logDebug("user not authenticated");
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Deprecated
    public synchronized boolean checkLogin() {
        SharedPreferences sp = getPrefs();
        int memberId = sp.getInt("PREFS_MEMBER_USER_ID", 0);
        String ticket = sp.getString("PREFS_MEMBER_TICKET_ID", "");

        // A missing ticket returns false without any network request.
        if (ticket.equals("") || memberId == 0) {
            logout();
            return false;
        }

        long ticketRetrievalTime = sp.getLong("PREFS_MEMBER_TICKET_TIME", 0);
        long curTime = System.currentTimeMillis();
        long diff = curTime - ticketRetrievalTime;
        // Ticket is considered fresh if ticket is not older than 20 minutes.
        boolean ticketFresh = (diff < 20 * 60 * 1000);
        long accessTokenExpiredTime = curTime + 20 * 60 * 1000;
        long expiredSec = sp.getLong("MEMBER_ACCESS_TOKEN_EXPIRED_SEC", 0);
        boolean tokenNotExpired = (accessTokenExpiredTime - expiredSec) < 0;

        // The same four conditions as isTicketFresh. If any one fails, the stored ticket is sent
        // again.
        if (ticketFresh && sessionReady && tokenNotExpired && getId() != null) return true;
        return loginByTicket(memberId, ticket);
    }

    public interface LoginResultListener {
        /**
         * onSuccess3 receives the code from the response body. onError2 receives the HTTP status,
         * or 0 for a transport failure, together with the default request-type value and a
         * message.
         */
        void onSuccess3(int statusCode, LoginDTO data);

        void onError2(int statusCode, int errCode, String errMsg);
    }

    /**
     * Just like LoginResultListener with one more callback
     */
    public interface LoginCallback extends LoginResultListener {
        /**
         * Called when the current session is still fresh.
         */
        void onLoggedIn();
    }

    /**
     * Sends the stored ticket even when it is empty. The listener may be null; the response is
     * then still processed, but no callback is made.
     */
    public void refreshLogin(LoginResultListener listener) {
        SharedPreferences sp = getPrefs();
        // With no stored member, the id is sent as "0" with an empty ticket.
        int memberId = sp.getInt("PREFS_MEMBER_USER_ID", 0);
        String ticket = sp.getString("PREFS_MEMBER_TICKET_ID", "");
        String driverId = SystemUtility.getDefaultDeviceId();

        io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>> disposableSingleObserver = new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<LoginDTO>>>() {
            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onError2(0, NetRequestType.Default.getValue(), e.getMessage());
                }
            }

            @Override
            public void onSuccess(Response<WebServiceCmdResponse<LoginDTO>> loginDTOWebServiceCmdResponse) {
                // A non-2xx status or an empty body skips processLoginData and reports the HTTP
                // code and message instead.
                if (loginDTOWebServiceCmdResponse.isSuccessful() && loginDTOWebServiceCmdResponse.body() != null) {
                    processLoginData(loginDTOWebServiceCmdResponse.body().getData());
                    if (listener != null) {
                        listener.onSuccess3(loginDTOWebServiceCmdResponse.body().getCode(), loginDTOWebServiceCmdResponse.body().getData());
                    }
                } else if (listener != null) {
                    listener.onError2(loginDTOWebServiceCmdResponse.code(), NetRequestType.Default.getValue(), loginDTOWebServiceCmdResponse.message());
                }
            }
        };


        // The request runs on the io scheduler and both callbacks arrive on the main thread, so
        // listeners may touch views directly.
        ServiceRegistry
                .getInstance()
                .accountService.contactLoginByTicket(String.valueOf(memberId), ticket, driverId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(disposableSingleObserver);
    }

    /**
     * Log in asynchronously. It will trigger network requests (or no network
     * access if session is alive).
     */
    public void ensureLogin(LoginCallback listener) {
        // A fresh session answers through onLoggedIn with no network. Otherwise the same listener
        // receives refreshLogin's onSuccess3 or onError2.
        if (isTicketFresh()) {
            if (listener != null) {
                listener.onLoggedIn();
            }
            return;
        }
        refreshLogin(listener);
    }

    public void saveProfileToPrefs() {
        final AppPrefs appPrefs = new AppPrefs(FlyApp.getInstance());
        appPrefs.setUserAcct(getAccount());
        appPrefs.setUserName(getFirstName(), getLastName());
        appPrefs.setUserImagePath(getProfileImagePath());
        // Persists every profile field, including the mobile, which the constructor later reads
        // back.
        appPrefs.setMemberUserId(getId());
        appPrefs.setMobileAuth(isMobileAuthed());
        appPrefs.setMobileAuthNumber(getMobileAuthNumber());
        appPrefs.setUserEmail(getUserEmail());
        appPrefs.setUserMobileNumber(getMobile());
    }

    public void updateProfile(AccountInfo accountInfo) {
        // A null member or null account leaves the profile alone and does not mark the session
        // ready.
        if (accountInfo == null) return;
        if (accountInfo.getAccount() == null) return;
        profile.setCoreInfo(accountInfo.getId(), accountInfo.getAccount(),
                accountInfo.getMobile(), accountInfo.getPayeasyId());
        profile.setFirstName(accountInfo.getFirstName());
        profile.setLastName(accountInfo.getLastName());
        profile.setFbId(accountInfo.getFbId());
        profile.setProfileImagePath(accountInfo.getProfileImagePath());
        profile.setMobileAuthed(accountInfo.isMobileAuthed());
        profile.setMobileAuthNumber(accountInfo.getMobileAuthNumber());
        profile.setUserEmail(accountInfo.getUserEmail());
        // The session is marked ready before saving, so isTicketFresh can pass as soon as this
        // call returns.
        markSessionReady();
        saveProfileToPrefs();
    }

    //區分 setMobileAuth 函式,會發現 setMobileAuthNumber 不會觸發 saveProfileToPrefs() 來儲存
    public void setProfile(String account, String firstName, String lastName, String profileImage, Integer id) {
        // Changes only the in-memory profile; saveProfileToPrefs must be called to keep the
        // change.
        profile.setAccount(account);
        profile.setFirstName(firstName);
        profile.setLastName(lastName);
        profile.setProfileImagePath(profileImage);
        profile.setId(id);
    }

    public void setMobileAuth(boolean isMobileAuth, String mobileAuthNumber) {
        // Changes memory only; nothing here is written to AppPrefs.
        profile.setMobileAuthed(isMobileAuth);
        profile.setMobileAuthNumber(mobileAuthNumber);
    }

    public void setName(String firstName, String lastName) {
        profile.setFirstName(firstName);
        profile.setLastName(lastName);
    }

    public void setProfileImagePath(String profileImage) {
        profile.setProfileImagePath(profileImage);
    }

    public void setMobileAuthNumber(String mobileAuthNumber) {
        // Passes the value to profile.setMobile rather than to the auth-number setter.
        profile.setMobile(mobileAuthNumber);
    }

    public void markSessionReady() {
        MemberManager.sessionReady = true;
    }

    public void markTokenRefreshed() {
        try {
            // Stores the current time as the expiry. isTicketFresh then fails until a later login
            // saves a new expiry, so the next ensureLogin call runs refreshLogin.
            getPrefs().edit()
                    .putLong("MEMBER_ACCESS_TOKEN_EXPIRED_SEC", System.currentTimeMillis())
                    .apply();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setUserEmail(String email) {
        // Changes memory only, like the other setters here.
        profile.setUserEmail(email);
    }
}
