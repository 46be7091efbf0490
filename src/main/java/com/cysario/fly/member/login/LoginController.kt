/*
 * Drives the login screen of a FlyBaseActivity from a LoginViewModel. The init block subscribes,
 * with the activity as lifecycle owner, to the view model's state, error, success and event
 * streams, and maps each message to a dialog, toast, fragment swap, activity launch or third-party
 * login. Facebook and Line results reach this class only through onActivityResult, so the host has
 * to call it; they are then handed back to the view model. The server reply returns here as a
 * success or PageConfirm event. setTitleForMode should run before a login finishes, because
 * onLoginSuccess reads resultMode to choose between finishing with RESULT_OK and popping the back
 * stack.
 */
package com.cysario.fly.member.login

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.cysario.fly.FlyBaseActivity
import com.cysario.fly.ModelFactory
import com.cysario.fly.app.Config
import com.cysario.fly.app.FlyApp
import com.cysario.fly.app.utility.AnalyticsTracker
import com.cysario.fly.app.utility.FragmentUtils
import com.cysario.fly.app.utility.LogUtils
import com.cysario.fly.facebook.FacebookLogin
import com.cysario.fly.member.binding.BindingCheckActivity
import com.cysario.fly.member.binding.model.BindingRequestDTO
import com.cysario.fly.member.login.dialog.LoginFragment
import com.cysario.fly.member.login.forgotpassword.ForgotPasswordActivity
import com.cysario.fly.member.login.option.LoginOptionFragment
import com.cysario.fly.member.login.payeasy.PayEasyLoginFragment
import com.cysario.fly.member.mobileregistration.MobileRegisterActivity
import com.cysario.fly.membercenter.setting.creditcard.CreditCardUploadIntentService
import com.cysario.fly.mgm.MemUrlGetGiftIntentService
import com.cysario.fly.session.MemberManager
import com.cysario.fly.location.ui.RegisterCompleteFragment
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.teldebex.e7plife.R

/**
 * loginType is passed to every fragment this class creates, and containerId is the view that each
 * fragment replace targets.
 */
class LoginController(
    val activity: FlyBaseActivity,
    val viewModel: LoginViewModel,
    private val loginType: Int,
    private val containerId: Int
) {
    /**
     * Last title given through showFragment, replaceFragmentWithTitle or setTitleForMode outside
     * result mode; showMainLoginFragment reuses it when it returns to the option page.
     */
    private var title: String? = null

    /**
     * A single stateless instance shared by every controller, so it holds no per-controller state;
     * a null error is passed to FlyApp.showToast as it is.
     */
    private object ToastObserver : Observer<String> {
        // 以 Toast 顯示錯誤訊息
        override fun onChanged(error: String?) {
            FlyApp.showToast(error)
        }
    }

    /**
     * Title kept for result mode; onLoginSuccess puts it back on the action bar after popping the
     * back stack, and while it is null that step changes nothing.
     */
    private var pendingTitle: String? = null

    // 為 true 時, 登入成功後回傳 Result 並結束 Activity
    private var resultMode = false

    init {
        observeViewModel()
    }

    private fun observeViewModel() {
        // Every observer here is bound to the activity's lifecycle, so it stops when the activity
        // is destroyed and no removal is needed.
        viewModel.stateLiveData.observe(activity, Observer {
            when (it) {
                is UiMessage.LoadingMsg -> {
                    // isShow true shows the loading indicator through activity.onResult with the
                    // message and cancelable flag; false, which every LoginViewModel reply posts,
                    // hides it through onCancel.
                    if (it.isShow) {
                        activity.onResult(it.msgText, it.cancelable)
                    } else {
                        activity.onCancel()
                    }
                }

                is UiMessage.ErrorMsg -> {
                    // No listener is passed, so the OK button only dismisses the dialog.
                    showDialog(it.iconRes, it.titleRes, it.msgText, it.strOkId, null)
                }

                else -> Unit
            }
        })

        // Error strings such as api_login_failed from a failed login request end up here as
        // toasts.
        viewModel.errorLiveData.observe(activity, ToastObserver)

        viewModel
            .loginSuccessLiveData
            .observe(activity, Observer {
                // A null value is skipped; the string is the login type, e.g. "Line", which
                // onLoginSuccess maps to an analytics label.
                if (it != null) {
                    onLoginSuccess(it)
                }
            })


        viewModel
            .eventLiveData
            .observe(activity, Observer {
                when (it) {
                    is PageState.PageConfirm -> {
                        // Both account and type must be non-null. The type must also be exactly
                        // "17life", "Facebook", "Line" or "PayEasy", which are the strings the view
                        // models post. Any other type is ignored.
                        val token = it.account
                        val type = it.type

                        if (token != null && type != null) {
                            when (type) {
                                "17life" -> {
                                    // 成功註冊
                                    showRegistrationSuccess(token)
                                }
                                "Facebook" -> {
                                    // 綁定確認
                                    startBindingCheck(token, type)
                                }
                                "Line" -> {
                                    startBindingCheck(token, type)
                                }
                                "PayEasy" -> {
                                    startBindingCheck(token, type)
                                }
                            }
                        }
                    }

                    is PageState.LoginFacebook -> {
                        // 登入 FB
                        loginFacebook(facebookCallback)
                    }

                    is PageState.LoginLine ->
                        startLineLogin()

                    is PageState.LoginE7 ->
                        showLoginFragment()

                    is PageState.LoginOption ->
                        showMainLoginFragment()

                    is PageState.ForgotPassword ->
                        openForgotPassword()

                    is PageState.LoginPez ->
                        showPezLogin()

                    is PageState.MobileRegister ->
                        openMobileRegister()

                    else -> Unit


                }
            })
    }

    /**
     * This is only read when a LoginFacebook event arrives. A null token is ignored, and no login
     * request is sent. Made at each read, with no field, as init may already deliver that event.
     */
    private val facebookCallback: FacebookLogin.LoginCallback
        get() = object : FacebookLogin.LoginCallback {
            // Called by FacebookLogin after loginFacebook; the token goes to the server, whose
            // answer comes back through loginSuccessLiveData or a PageConfirm event.
            override fun onSuccess(token: String?) {
                token?.let {
                    viewModel
                        .loginWithFacebook(it)
                }
            }

            override fun onCancel() {

            }

            override fun onError() {

            }

        }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 11112 is the request code startLineLogin uses, so only Line results are read here; every
        // other code goes to the Facebook helper.
        if (requestCode == 11112) {
            val loginResult = LineLoginApi.getLoginResultFromIntent(data)

            var msg: String

            when {
                loginResult.responseCode == LineApiResponseCode.SUCCESS -> {

                    // On SUCCESS with a non-empty token the server login starts. A missing
                    // credential or token string gives the error toast, while an empty string does
                    // neither, since the run block then yields Unit rather than null.
                    loginResult
                        .lineCredential
                        ?.accessToken
                        ?.tokenString
                        ?.run {
                            if (isNotEmpty()) {
                                // Line 取得 token
                                viewModel.loginWithLine(this)
                            }
                        }
                            ?: run {
                                msg = activity.getString(R.string.binding_line_error_message)
                                FlyApp.showToast(msg)
                            }

                }

                // A user cancel gets its own message, distinct from the error toast.
                loginResult.responseCode == LineApiResponseCode.CANCEL -> {
                    msg = activity.getString(R.string.binding_line_cancel_message)
                    FlyApp.showToast(msg)
                }
                else -> {
                    msg = activity.getString(R.string.binding_line_error_message)
                    FlyApp.showToast(msg)
                }
            }
        } else {
            // Lets the Facebook helper finish a login begun by loginFacebook.
            ModelFactory
                .getFacebookHelper()
                .onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A null fragment does nothing. The replace is committed without a back stack entry, and a
     * non-null t becomes both the stored title and the action bar title, so "" clears the bar's
     * text.
     */
    fun showFragment(fragment: Fragment?, t: String?) {
        fragment?.run {
            this@LoginController.activity
                .supportFragmentManager
                .beginTransaction()
                .replace(containerId, this)
                .commit()
            t?.apply {
                title = this

                setActionBarTitle(this)
            }
        }
    }

    /**
     * A null title leaves the action bar unchanged; with no support action bar the call has no
     * effect.
     */
    fun setActionBarTitle(title: String?) {
        title?.apply {
            activity
                .supportActionBar
                ?.setTitle(this)
        }
    }

    /**
     * With isCallback false the title becomes the stored page title; with true it goes to
     * pendingTitle for after login and the stored title is kept. The flag also decides how
     * onLoginSuccess and showMainLoginFragment behave.
     */
    fun setTitleForMode(isCallback: Boolean, title: String?) {
        resultMode = isCallback
        if (!isCallback) {
            this.title = title
        } else {
            pendingTitle = title
        }
    }

    fun replaceFragmentWithTitle(fragment: Fragment?, newTitle: String?) {
        fragment?.also {
            // The swap goes through FragmentUtils with the title stored before this call; the
            // stored title is updated only afterwards.
            FragmentUtils.replaceFragment(activity, containerId, fragment, title)

            // 設定 title
            newTitle?.also {
                // A null newTitle leaves both the stored and the displayed title untouched.
                title = it
                // 登入選項頁不顯示 Title
                if (fragment !is LoginOptionFragment) {
                    setActionBarTitle(it)
                } else {
                    setActionBarTitle("")
                }
            }
        }
    }

    /**
     * 啟動帳戶綁定確認
     * @param token String? FB / Line
     * @param type String? Line / Facebook
     */
    fun startBindingCheck(token: String?, type: String?) {
        // Both values must be non-null; otherwise no activity starts.
        if (token != null && type != null) {
            val intent = Intent(activity, BindingCheckActivity::class.java)
            val builder = BindingRequestDTO.BindingRequestBuilder()

            builder.withType(type)
            // A PayEasy account travels as its PayEasy id, which the bind request sends as pezMemId.
            if (type == "PayEasy") builder.withPezId(token) else builder.withToken(token)

            // BindingCheckActivity receives the built request under the "binding_data" extra.
            intent.putExtra("binding_data", builder.build())
            activity.startActivity(intent)
        }
    }

    /**
     * 顯示註冊成功頁面
     * @param account String?
     */
    fun showRegistrationSuccess(account: String?) {
        // A null account shows nothing.
        account?.also {
            replaceFragmentWithTitle(
                RegisterCompleteFragment.newInstance(it, loginType),
                activity.getString(R.string.login_congratulations)
            )
        }
    }


    /**
     * 顯示登入程序 Fragment
     */
    fun showLoginFragment() {
        replaceFragmentWithTitle(
            LoginFragment.newInstance(loginType),
            activity.getString(R.string.member_login)
        )
    }

    /**
     * 登入成功時, 上傳信用卡資料並記錄登入類型, 依是否為 Result Mode 決定如何結束
     * @param type 登入的類型
     */
    fun onLoginSuccess(type: String?) {
        // processLoginData has already filled MemberManager by the time this event arrives, so the member
        // ticket and id read here belong to the new login.
        MemberManager.getInstance().also { user ->

            if (user.hasMemberTicket()) {
                // The credit card upload runs only for a member holding a ticket. The type is then
                // tracked under its own name, except that "Line" becomes "LineLogin" and "17life"
                // becomes "E7Login"; any other type, null included, tracks nothing.
                activity.startService(
                    Intent(activity, CreditCardUploadIntentService::class.java)
                )
            }

            // 設定 id
            AnalyticsTracker.setUserId(user.id.toString())

            // 登入成功紀錄
            when (type) {
                "Line" ->
                    AnalyticsTracker
                        .trackLogin(
                            "LineLogin"
                        )
                "Facebook" ->
                    AnalyticsTracker
                        .trackLogin(
                            "Facebook"
                        )

                "PayEasy" ->
                    AnalyticsTracker
                        .trackLogin(
                            "PayEasy"
                        )

                "17life" ->
                    AnalyticsTracker
                        .trackLogin(
                            "E7Login"
                        )
            }
        }


        // 顯示登入成功
        FlyApp.showToast("登入成功!")
        // The gift service starts on every successful login, whether or not a ticket exists.
        activity.startService(Intent(activity, MemUrlGetGiftIntentService::class.java))

        // Result mode returns RESULT_OK with isLoginSuccess true and closes the activity.
        // Otherwise null with POP_BACK_STACK_INCLUSIVE pops every back stack entry, and the
        // pending title goes back on the action bar.
        if (resultMode) {
            val intent = Intent()
            intent.putExtra("isLoginSuccess", true)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        } else {
            activity
                .supportFragmentManager
                .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            setActionBarTitle(pendingTitle)
        }
    }

    fun loginFacebook(callback: FacebookLogin.LoginCallback) {
        // The outcome reaches this controller through the else branch of onActivityResult.
        ModelFactory
            .getFacebookHelper()
            .login(
                activity,
                callback
            )
    }

    fun openForgotPassword() {
        activity.startActivity(
            Intent(activity, ForgotPasswordActivity::class.java)
        )
    }

    fun startLineLogin() {
        // Only the PROFILE scope is requested, with the channel id taken from Config.
        val channelId = Config.lineChannelId
        val scopes = listOf(Scope.PROFILE)
        val builder = LineAuthenticationParams.Builder()

        builder.scopes(scopes)

        val loginIntent = LineLoginApi.getLoginIntent(
            activity,
            channelId,
            builder.build()
        )

        // This request code must match the 11112 check in onActivityResult.
        activity
            .startActivityForResult(loginIntent, 11112)
    }

    fun showMainLoginFragment() {
        // In result mode the option page is shown by showFragment with an empty title. Otherwise
        // it goes through replaceFragmentWithTitle with the stored title, and that still ends with
        // an empty action bar for this fragment.
        val fragment = LoginOptionFragment.newInstance(loginType)
        if (resultMode) {
            showFragment(fragment, "")
        } else {
            replaceFragmentWithTitle(
                fragment,
                title
            )
        }
    }

    fun showDialog(
        iconRes: Int,
        titleRes: Int,
        msgText: String?,
        strOkId: Int,
        listener: DialogInterface.OnClickListener?
    ) {
        // Any failure while building or showing the dialog is only logged: no dialog appears and
        // the caller is not told.
        try {
            val builder = AlertDialog.Builder(activity)
            // Back press and outside touch won't close it; only the OK button does.
            builder.setCancelable(false)

            // 0 means no icon; LoginViewModel passes the platform alert icon.
            if (iconRes != 0) {
                builder.setIcon(iconRes)
            }

            builder.setTitle(titleRes)
            // A null message shows as an empty body.
            builder.setMessage(msgText ?: "")
            builder.setPositiveButton(strOkId, listener)

            builder.show()
        } catch (t: Throwable) {
            LogUtils.logException(t)
        }
    }

    fun showPezLogin() {
        val fragment = PayEasyLoginFragment.create(loginType).apply {
            onStateChanged(containerId)
        }
        val title = activity.getString(R.string.login_pez_login_text)
        // 顯示 Fragment
        replaceFragmentWithTitle(fragment, title)
    }

    fun openMobileRegister() {
        activity.startActivity(
            Intent(activity, MobileRegisterActivity::class.java)
        )
    }

    /**
     * Posts LoginOption, which the event observer turns into showMainLoginFragment.
     */
    fun requestLogin() {
        viewModel.emitMainLogin()
    }
}
