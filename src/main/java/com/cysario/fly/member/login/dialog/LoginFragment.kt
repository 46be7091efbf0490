/*
 * Drives an account-and-password login screen, with buttons that hand off to other sign-in and
 * registration flows. onCreateView gets a fragment-scoped AccountLoginViewModel and an
 * activity-scoped LoginViewModel, inflates the binding and registers observers. onViewCreated then
 * caches the input views and wires their listeners. Taps and key presses call into
 * AccountLoginViewModel, and the observers turn its LiveData into alert dialogs, a progress
 * dialog, toasts and password masking. Login success and inactive-email events are passed on to
 * the shared LoginViewModel.
 */
package com.cysario.fly.member.login.dialog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cysario.fly.BaseFragment
import com.cysario.fly.app.FlyApp
import com.cysario.fly.app.utility.AnalyticsTracker
import com.cysario.fly.app.utility.LogUtils
import com.cysario.fly.app.utility.refcount.GlobalRefCounter
import com.cysario.fly.callback.ResultListener
import com.cysario.fly.member.login.payeasy.LoginUiState
import com.teldebex.e7plife.R
import com.teldebex.e7plife.binding.LoginMainFragmentBaseBinding

/**
 * Implements ResultListener so the login-state observer can reuse onResult and onCancel for its
 * loading messages.
 */
class LoginFragment : BaseFragment(), ResultListener {

    private var binding: LoginMainFragmentBaseBinding? = null
    /**
     * Scoped to this fragment; it receives the login input and publishes the UI state that
     * observeViewModel reacts to.
     */
    private var mainViewModel: AccountLoginViewModel? = null
    /**
     * Scoped to the hosting activity, so the activity's other fragments see this same instance and
     * its events.
     */
    private var loginViewModel: com.cysario.fly.member.login.LoginViewModel? = null

    /**
     * Cached from the binding in setupViews and null until then; read by the observers,
     * focusEmptyField and the password helpers.
     */
    private var accountField: EditText? = null
    private var passwordField: EditText? = null
    private var accountClearIcon: ImageView? = null
    private var passwordToggleIcon: ImageView? = null
    // True once the Facebook button has taken its GlobalRefCounter reference; onDestroy releases it
    private var facebookRefHeld = false

    /**
     * Holds no state, so this one object serves as the toast observer for every instance of the
     * fragment.
     */
    private object ToastObserver : Observer<String> {
        override fun onChanged(s: String) {
            FlyApp.showToast(s)
        }
    }

    /**
     * Hides the soft keyboard tied to the view's window, and does nothing once the fragment has no
     * activity.
     */
    private fun hideKeyboard(view: View) {
        activity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun observeViewModel() {
        // Empty input shows a resource message whose OK button marks the empty field. A wrong
        // password shows a resource message, an error shows its text, and a loading state opens or
        // dismisses the progress dialog. Any other state is ignored.
        mainViewModel?.loginState?.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is LoginUiState.InputEmptyState ->
                    showAlertRes(
                        state.iconRes, state.titleRes, state.msgRes, state.okTextRes,
                        DialogInterface.OnClickListener { _, _ -> focusEmptyField() }
                    )
                is LoginUiState.WrongPasswordState ->
                    showAlertRes(state.iconRes, state.titleRes, state.msgRes, state.okTextRes, null)
                is LoginUiState.ErrorMsgState ->
                    showAlert(state.iconRes, state.titleRes, state.msgText, state.okTextRes, null)
                is LoginUiState.LoadingMsgState -> {
                    // Goes through the ResultListener methods, so a new loading message replaces
                    // any progress dialog already shown.
                    if (state.isShow) onResult(state.msgText, state.isCancelable)
                    else onCancel()
                }
                else -> Unit
            }
        })

        mainViewModel?.toastMessage?.observe(viewLifecycleOwner, ToastObserver)

        // A null value counts as hidden, so the password stays masked until the view model posts
        // true.
        mainViewModel?.passwordVisible?.observe(viewLifecycleOwner, Observer { isVisible ->
            if (isVisible == true) showPasswordText() else hidePasswordText()
        })

        // Any value other than true, null included, means loading finished, so the focused field's
        // keyboard is hidden.
        mainViewModel?.loading?.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading != true) hideFieldKeyboards()
        })

        mainViewModel?.navigationTarget?.observe(viewLifecycleOwner, Observer { account ->
            loginViewModel?.postLoginSuccess(account)
        })

        // Null events are dropped; the rest are set synchronously on the shared view model's
        // eventLiveData.
        mainViewModel?.emailInactiveEvent?.observe(viewLifecycleOwner, Observer { data ->
            data?.let { loginViewModel?.eventLiveData?.setValue(it) }
        })
    }

    /**
     * Runs from onViewCreated, after onCreateView has built the binding. LiveData delivers only
     * once the view lifecycle is started, so the observers find these fields already set.
     */
    private fun setupViews() {
        val b = binding

        accountField = b?.inputLayout?.accountInput
        passwordField = b?.inputLayout?.passwordInput
        accountClearIcon = b?.inputLayout?.deleteButton
        passwordToggleIcon = b?.inputLayout?.passwordModeToggle

        accountField?.hint = getString(R.string.login_account_hint)
        accountField?.isSelected = false

        // Validates the account when it loses focus, but only while the fragment is resumed and
        // isPageUnavailable() is false, so leaving the page raises no alert.
        accountField?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && !isPageUnavailable() && isResumed) {
                val raw = accountField?.text?.toString().orEmpty()
                val isValidEmail = Regex(
                    "^[a-zA-Z0-9_%+-][a-zA-Z0-9._%+-]+@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$"
                ).matches(raw)
                // Accepts exactly ten digits starting with 09. For example, "0912345678" passes,
                // while "091234567" has nine digits and fails.
                val isValidPhone = Regex("^09[0-9]{8}$").matches(raw)
                // An empty field raises no alert here; blank input is reported through
                // LoginUiState.InputEmptyState when login runs.
                if (raw.isNotEmpty() && !isValidEmail && !isValidPhone) {
                    showAlert(
                        android.R.drawable.ic_dialog_alert,
                        R.string.login_error_title,
                        "帳號格式有誤",
                        R.string.dialog_ok_confirm,
                        null
                    )
                }
            }
        }

        accountField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
                accountClearIcon?.visibility = if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })

        passwordField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                passwordToggleIcon?.visibility = if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })

        // Reacts only to ACTION_UP, so one Enter press, which sends both a down and an up event,
        // starts a single login.
        passwordField?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard(v)
                // Reuses the login button's click handler instead of calling login directly.
                binding?.subtitleView?.performClick()
                true
            } else false
        }

        accountClearIcon?.setOnClickListener { mainViewModel?.clearEmail() }
        passwordToggleIcon?.setOnClickListener { mainViewModel?.togglePasswordVisibility() }

        // The account is trimmed of spaces and control characters at both ends; the password is
        // sent exactly as typed.
        b?.subtitleView?.setOnClickListener {
            mainViewModel?.login(
                accountField?.text.toString().trim { it <= ' ' },
                passwordField?.text.toString()
            )
        }

        b?.leftButton?.setOnClickListener {
            AnalyticsTracker.sendEventNoParams("登入", "Facebook")
            // Repeated taps take at most one reference per fragment instance.
            if (!facebookRefHeld) {
                facebookRefHeld = true
                GlobalRefCounter.acquire()
            }
            loginViewModel?.emitFacebookLogin()
        }
        b?.rightButton?.setOnClickListener {
            AnalyticsTracker.sendEventNoParams("登入", "PayEasy")
            loginViewModel?.emitPezLogin()
        }
        b?.centerButton?.setOnClickListener {
            AnalyticsTracker.sendEventNoParams("登入", "LineLogin")
            loginViewModel?.emitLineLogin()
        }
        b?.titleView?.setOnClickListener { loginViewModel?.emitMobileRegister() }
        b?.linkView?.setOnClickListener { loginViewModel?.emitForgotPassword() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        loginViewModel = ViewModelProvider(requireActivity())
            .get(com.cysario.fly.member.login.LoginViewModel::class.java)
        mainViewModel = ViewModelProvider(this).get(AccountLoginViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.login_main_fragment, container, false)
        binding?.setViewModel(mainViewModel)
        binding?.lifecycleOwner = viewLifecycleOwner
        // The observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and registered afresh if it is recreated.
        observeViewModel()
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideFieldKeyboards()
    }

    fun hideFieldKeyboards() {
        // Acts only on a field that holds focus; if neither does, nothing is hidden.
        accountField?.takeIf { it.isFocused }?.let { hideKeyboard(it) }
        passwordField?.takeIf { it.isFocused }?.let { hideKeyboard(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reported once per fragment creation, not on each recreation of the view.
        AnalyticsTracker.sendAppView("登入會員")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Gives back the single reference taken by the left button, however many times it was
        // tapped.
        if (facebookRefHeld) GlobalRefCounter.release()
    }

    // -------------------------------------------------------------------------
    // ResultListener
    // -------------------------------------------------------------------------
    private var progressDialog: ProgressDialog? = null

    /**
     * Any open dialog is dismissed before the new one is created. Any throwable is logged and
     * swallowed, so a failed show never reaches the observer.
     */
    override fun onResult(msg: String, cancelable: Boolean) {
        try {
            onCancel()
            progressDialog = createProgressDialog(activity, msg, cancelable)
            progressDialog?.show()
        } catch (e: Throwable) {
            LogUtils.logException(e)
        }
    }

    /**
     * Dismisses only a dialog that is showing; the reference is kept, and errors are logged.
     */
    override fun onCancel() {
        try {
            val dlg = progressDialog
            if (dlg != null && dlg.isShowing) {
                dlg.dismiss()
            }
        } catch (e: Throwable) {
            LogUtils.logException(e)
        }
    }

    // -------------------------------------------------------------------------
    // Dialog helpers
    // -------------------------------------------------------------------------
    fun showAlert(
        iconRes: Int, titleRes: Int, msg: String?,
        strOkId: Int, callback: DialogInterface.OnClickListener?
    ) {
        // Back presses and outside taps cannot close the dialog; only its positive button can. A
        // null msg shows as empty, an iconRes of 0 means no icon, and a null callback simply
        // closes the dialog.
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            if (iconRes != 0) builder.setIcon(iconRes)
            builder.setTitle(titleRes)
            builder.setMessage(msg ?: "")
            builder.setPositiveButton(strOkId, callback)
            builder.show()
        } catch (e: Throwable) {
            LogUtils.logException(e)
        }
    }

    fun showAlertRes(
        iconRes: Int, titleRes: Int, msgRes: Int,
        strOkId: Int, callback: DialogInterface.OnClickListener?
    ) {
        // Same as showAlert, except the message comes from a string resource.
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            if (iconRes != 0) builder.setIcon(iconRes)
            builder.setTitle(titleRes)
            builder.setMessage(msgRes)
            builder.setPositiveButton(strOkId, callback)
            builder.show()
        } catch (e: Throwable) {
            LogUtils.logException(e)
        }
    }

    /**
     * Marks the first empty field as selected, account before password; if both hold text, nothing
     * changes.
     */
    fun focusEmptyField() {
        when {
            accountField?.text.toString().isEmpty() -> accountField?.isSelected = true
            passwordField?.text.toString().isEmpty() -> passwordField?.isSelected = true
        }
    }

    /**
     * Masks the password and shows the open-eye icon; which of the two helpers runs is decided by
     * passwordVisible in observeViewModel.
     */
    fun hidePasswordText() {
        passwordToggleIcon?.setImageResource(R.drawable.icon_eyes_default)
        passwordField?.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    fun showPasswordText() {
        passwordToggleIcon?.setImageResource(R.drawable.icon_eyes_slash_default)
        // Shows the password in plain form, with only carriage returns hidden.
        passwordField?.transformationMethod = HideReturnsTransformationMethod.getInstance()
    }

    companion object {
        /**
         * Sets the page theme on the new fragment before returning it.
         */
        fun newInstance(pageTheme: Int): LoginFragment {
            val fragment = LoginFragment()
            fragment.setPageTheme(pageTheme)
            return fragment
        }
    }
}
