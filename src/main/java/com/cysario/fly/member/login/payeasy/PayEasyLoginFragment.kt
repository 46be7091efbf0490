/*
 * Shows the PayEasy account login screen and turns the view model's events into UI: dialogs,
 * toasts, password masking, keyboard hiding and the progress dialog. onCreateView obtains an
 * activity-scoped LoginViewModel and a fragment-scoped PayEasyLoginViewModel, inflates the binding
 * and subscribes to the view model's live data. onViewCreated then wires the input fields and
 * buttons, so the EditText fields are set only once the view exists. A tap on the login button
 * passes the typed account and password to the view model, whose results come back through the
 * observers. A successful login or a missing-link event is forwarded to the activity-scoped
 * LoginViewModel.
 */
package com.cysario.fly.member.login.payeasy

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
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cysario.fly.BaseFragment
import com.cysario.fly.app.FlyApp
import com.cysario.fly.app.utility.AnalyticsTracker
import com.cysario.fly.app.utility.LogUtils
import com.cysario.fly.callback.ResultListener
import com.cysario.fly.member.login.LoginViewModel
import com.teldebex.e7plife.R
import com.teldebex.e7plife.binding.AbstractLoginButtonBinding
import android.widget.EditText

/**
 * Implements ResultListener through onResult and onCancel, which show and dismiss a single
 * progress dialog; the view model's LoadingMsgState drives the same two methods.
 */
class PayEasyLoginFragment : BaseFragment(), ResultListener {

    /**
     * Set in onCreateView and read by every later step; it is null before inflation, so each
     * access goes through safe calls.
     */
    private var binding: AbstractLoginButtonBinding? = null
    private var viewModel: PayEasyLoginViewModel? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Scoped to the activity, so the login success and link-not-exist events reach anything else
     * that uses the activity's LoginViewModel.
     */
    private var sharedViewModel: LoginViewModel? = null

    /**
     * Fetched from the inflated layout in setupViews; they stay null until onViewCreated runs, so
     * clearFocus and focusFirstEmpty do nothing before then.
     */
    private var accountInput: EditText? = null
    private var passwordInput: EditText? = null

    companion object Factory {
        /**
         * Applies the page theme through BaseFragment's setPageTheme before the fragment is
         * attached anywhere.
         */
        fun create(pageTheme: Int): PayEasyLoginFragment {
            return PayEasyLoginFragment().apply {
                setPageTheme(pageTheme)
            }
        }
    }

    /**
     * Shows each error text from the view model as a toast.
     */
    private val toastObserver = Observer<String> { message ->
        FlyApp.showToast(message)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Order matters: the view models must exist before the binding receives one and before
        // observeViewModel subscribes to their live data.
        sharedViewModel = ViewModelProviders.of(requireActivity())[LoginViewModel::class.java]
        viewModel = ViewModelProviders.of(this)[PayEasyLoginViewModel::class.java]
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.login_payez_fragment,
            container,
            false
        )
        binding?.setViewModel(viewModel)
        // Lets the layout's bindings observe LiveData under this fragment's lifecycle.
        binding?.lifecycleOwner = this
        observeViewModel()
        return binding?.root
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard when the fragment leaves the foreground, so it is not left open
        // over the next screen.
        clearFocus()
    }

    /**
     * Only hides the keyboard for whichever of the two inputs has focus; focus itself is not
     * removed from the field.
     */
    fun clearFocus() {
        accountInput?.apply {
            if (isFocused) hideKeyboard(this)
        }
        passwordInput?.apply {
            if (isFocused) hideKeyboard(this)
        }

    }

    private fun hideKeyboard(view: View) {
        // Skipped when the fragment is detached, since the input method manager is fetched from
        // the activity.
        activity?.let {
            (it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun observeViewModel() {
        viewModel?.dialogState?.observe(viewLifecycleOwner, Observer {
            // Maps each dialog state to its UI; only InputEmptyState's OK button does more than
            // close the dialog, moving selection to the first empty field.
            when (it) {
                is LoginUiState.InputEmptyState -> {
                    showDialog(it.iconRes, it.titleRes, it.msgRes, it.okTextRes, DialogInterface.OnClickListener { _, _ ->
                        focusFirstEmpty()
                    })
                }
                is LoginUiState.WrongPasswordState -> {
                    showDialog(it.iconRes, it.titleRes, it.msgRes, it.okTextRes, null)
                }
                is LoginUiState.ErrorMsgState -> {
                    showMessageDialog(it.iconRes, it.titleRes, it.msgText, it.okTextRes, null)
                }
                is LoginUiState.LoadingMsgState -> {
                    // isShow true replaces any open progress dialog with a new one; false only
                    // dismisses the current one.
                    if (it.isShow) {
                        onResult(it.msgText, it.isCancelable)
                    } else {
                        onCancel()
                    }
                }
            }
        })

        viewModel?.errorMessage?.observe(viewLifecycleOwner, toastObserver)

        // Example: the first toggle finds no value and sets true, so showPassword runs; the next
        // toggle sets false and the password is masked again.
        viewModel?.passwordVisible?.observe(viewLifecycleOwner, Observer {
            if (it) {
                showPassword()
            } else {
                hidePassword()
            }
        })
        viewModel?.loading?.observe(viewLifecycleOwner, Observer {
            // The view model posts false just before sending a login request, so the keyboard is
            // put away while the request runs.
            if (!it) clearFocus()
        })

        viewModel?.loginSource?.observe(viewLifecycleOwner, Observer {
            // The value is the login source name, "PayEasy", which the view model sets only after
            // a successful login.
            sharedViewModel?.postLoginSuccess(it)
        })

        viewModel?.linkNotExistEvent?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
               sharedViewModel?.eventLiveData?.setValue(it)
            }
        })
    }

    /**
     * Runs from onViewCreated, after onCreateView has built the binding; every lookup is
     * null-safe, so a missing binding leaves the views unwired.
     */
    private fun setupViews() {
        accountInput = binding?.inputLayout?.accountInput
        passwordInput = binding?.inputLayout?.passwordInput

        accountInput?.setHint(R.string.login_pez_account_hint)
        accountInput?.setSelected(false)
        accountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val deleteIcon = binding?.inputLayout?.deleteButton ?: return
                // The clear button is shown only while the account field has text; INVISIBLE keeps
                // its space in the layout, so nothing shifts.
                deleteIcon.visibility = if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })
        passwordInput?.setSelected(false)
        passwordInput?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                val eyeIcon = binding?.inputLayout?.passwordModeToggle ?: return
                // Same rule for the eye toggle: it appears only once the password field has text.
                eyeIcon.visibility = if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        passwordInput?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard(v)
                binding?.btnLogin?.performClick()
                true
            } else {
                false
            }
        }
        binding?.inputLayout?.deleteButton?.setOnClickListener {
            // Delegates to the view model; the field's text is not cleared directly here.
            viewModel?.clearAccount()
        }
        binding?.inputLayout?.passwordModeToggle?.setOnClickListener {
            viewModel?.togglePasswordVisible()
        }
        binding?.btnLogin?.setOnClickListener {
            viewModel?.run {
                // Strips leading and trailing control characters and spaces
                val account = accountInput?.text.toString().trim { it <= ' ' }
                // The password is passed unchanged, so leading and trailing spaces count.
                val password = passwordInput?.text.toString()
                // The view model checks for empty values and shows the empty-input dialog itself.
                login(account, password)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recorded in onCreate, so it is sent once per fragment instance rather than once per view
        // recreation.
        AnalyticsTracker.sendAppView("payeasy帳號登入")
    }

    override fun onResult(msg: String, isCancelable: Boolean) {
        try {
            // Dismisses any earlier dialog first, so at most one progress dialog is open and
            // referenced.
            onCancel()
            progressDialog = createProgressDialog(activity, msg, isCancelable)
            progressDialog?.show()
        } catch (ex: Throwable) {
            // Any failure while building or showing the dialog is logged rather than thrown.
            LogUtils.logException(ex)
        }
    }

    override fun onCancel() {
        try {
            val pd = progressDialog
            // Does nothing when no dialog exists or it is already closed.
            if (pd != null && pd.isShowing) pd.dismiss()
        } catch (ex: Throwable) {
            LogUtils.logException(ex)
        }
    }

    fun onStateChanged(newState: Int) {

    }

    /**
     * Builds a non-cancelable alert from resource ids, so the user must tap the positive button;
     * an icon id of 0 means no icon, and a null listener just closes the dialog.
     */
    fun showDialog(
        iconId: Int,
        titleId: Int,
        msgId: Int,
        okTextId: Int,
        listener: DialogInterface.OnClickListener?
    ) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            if (iconId != 0) {
                builder.setIcon(iconId)
            }
            builder.setTitle(titleId)
            builder.setMessage(msgId)
            builder.setPositiveButton(okTextId, listener)
            builder.show()
        } catch (ex: Throwable) {
            LogUtils.logException(ex)
        }
    }

    /**
     * Same as showDialog but takes the message as text, as server replies arrive; a null message
     * becomes an empty one.
     */
    fun showMessageDialog(
        iconId: Int,
        titleId: Int,
        msg: String?,
        okTextId: Int,
        listener: DialogInterface.OnClickListener?
    ) {
        try {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            if (iconId != 0) {
                builder.setIcon(iconId)
            }
            builder.setTitle(titleId)
            builder.setMessage(msg ?: "")
            builder.setPositiveButton(okTextId, listener)
            builder.show()
        } catch (ex: Throwable) {
            LogUtils.logException(ex)
        }
    }

    // Marks the first empty input (account before password) as selected
    fun focusFirstEmpty() {
        val targetInput: EditText?
        val accountLength = accountInput?.text.toString().length
        // Returns without selecting anything when both fields have text or when the wanted field
        // has not been set up.
        targetInput = when {
            accountLength == 0 -> accountInput ?: return
            passwordInput?.text.toString().length == 0 -> passwordInput ?: return
            else -> return
        }
        targetInput.isSelected = true
    }

    fun hidePassword() {
        binding?.inputLayout?.passwordModeToggle?.setImageResource(R.drawable.icon_eyes_default)
        // Masks the characters again and switches the toggle image back to the default eye.
        passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    fun showPassword() {
        binding?.inputLayout?.passwordModeToggle?.setImageResource(R.drawable.icon_eyes_slash_default)
        // HideReturnsTransformationMethod displays the password characters as typed.
        passwordInput?.transformationMethod =
            HideReturnsTransformationMethod.getInstance()
    }
}
