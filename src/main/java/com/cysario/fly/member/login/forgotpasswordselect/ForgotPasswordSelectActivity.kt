/*
 * Lets a user who forgot a password choose whether to get a reset by email or by mobile, based on
 * the account data passed in through the launch intent. The launcher packs the account,
 * availability flags and masked contact strings into extras. initContent reads those extras back
 * and hands them to ForgotPasswordSelectViewModel before any observers are registered. After that
 * the activity only forwards clicks to the view model and reacts to its LiveData streams: message
 * events open dialogs or a progress dialog, and auth-code events either start AuthCodeActivity for
 * mobile or broadcast a finish signal and close for email.
 */
package com.cysario.fly.member.login.forgotpasswordselect

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cysario.fly.FlyBaseToolbarActivity
import com.cysario.fly.app.FlyApp
import com.cysario.fly.app.utility.LogUtils
import com.cysario.fly.callback.ResultListener
import com.cysario.fly.member.mobileregistration.AuthCodeActivity
import com.teldebex.e7plife.R
import com.teldebex.e7plife.binding.LoginForgotPasswordSelectLayoutBaseBinding
import com.teldebex.e7plife.binding.ToolbarActivityBaseBinding

/**
 * Implementing ResultListener lets onResult and onCancel show and hide the progress dialog, and
 * the view model's LoadingMsg events are routed into the same two methods.
 */
class ForgotPasswordSelectActivity : FlyBaseToolbarActivity(), ResultListener {

    /**
     * These fields are assigned in initContent, and every use goes through a safe call, so a call
     * that arrives before initContent does nothing.
     */
    private var viewModel: ForgotPasswordSelectViewModel? = null
    private var baseBinding: ToolbarActivityBaseBinding? = null
    private var layoutBinding: LoginForgotPasswordSelectLayoutBaseBinding? = null

    /**
     * This dialog is created on the first onResult call and then reused for every later loading
     * message.
     */
    private var progressDialog: ProgressDialog? = null

    companion object Launcher {
        /**
         * If context is null, nothing is started; the masked email and mobile strings are passed
         * through unchanged.
         */
        fun launch(
            context: Context?,
            userInputAccount: String?,
            isHaveEmail: Boolean,
            hideEmail: String?,
            isHaveMobile: Boolean,
            hideMobile: String?
        ) {
            context?.let {
                val intent = Intent(it, ForgotPasswordSelectActivity::class.java).apply {
                    putExtra("arg_user_input_account", userInputAccount)
                    putExtra("arg_is_have_email", isHaveEmail)
                    putExtra("arg_hide_email", hideEmail)
                    // This key, including its leading space, must match the key read in
                    // initContent character for character, or the mobile flag falls back to false.
                    putExtra(" arg_is_have_mobile", isHaveMobile)
                    putExtra("arg_hide_mobile", hideMobile)
                }
                it.startActivity(intent)
            }
        }
    }

    override fun initContent(parent: ViewGroup) {
        // A missing extra yields null for the strings and false for the flags, and these values go
        // straight to the view model.
        val userInputAccount = intent.getStringExtra("arg_user_input_account")
        val isHaveEmail = intent.getBooleanExtra("arg_is_have_email", false)
        val hideEmail = intent.getStringExtra("arg_hide_email")

        val isHaveMobile = intent.getBooleanExtra(" arg_is_have_mobile", false)
        val hideMobile = intent.getStringExtra("arg_hide_mobile")

        // The toolbar base layout becomes the content view. The page layout is inflated with no
        // parent and attachToRoot false, so it can be added to the base container on the next
        // step.
        baseBinding = DataBindingUtil.setContentView(this, layoutId)
        layoutBinding = DataBindingUtil.inflate(layoutInflater, R.layout.login_forgot_password_select_layout, null, false)

        baseBinding?.container?.addView(layoutBinding?.root)

        // ViewModelProviders scopes the view model to this activity, so the same instance survives
        // recreation.
        viewModel = ViewModelProviders.of(this).get(ForgotPasswordSelectViewModel::class.java)
        viewModel?.initialize(userInputAccount, isHaveEmail, hideEmail, isHaveMobile, hideMobile)

        // The toolbar, click listeners and observers are wired only after the view model exists,
        // because all three reach through viewModel.
        setupToolbar()
        bindClickListeners()
        observeViewModel()
    }

    private fun setupToolbar() {
        setSupportActionBar(baseBinding?.toolbar)
        // If the base binding has no toolbar, no action bar is set and this block is skipped.
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle(getString(R.string.login_forget_pw_button_text))
        }
    }

    private fun bindClickListeners() {
        // Clicks are only forwarded; the icons change later, when the selectionEvent observer
        // receives the view model's response.
        layoutBinding?.phoneRadioIcon?.setOnClickListener {
            viewModel?.togglePhoneSelection()
        }
        layoutBinding?.emailRadioIcon?.setOnClickListener {
            viewModel?.toggleEmailSelection()
        }
        layoutBinding?.confirmButton?.setOnClickListener {
            viewModel?.onSendClicked()
        }
    }

    private fun sendFinishBroadcast() {
        val broadcastIntent = Intent().apply {
            // The action and the from_activity extra let receivers tell this sender apart, and
            // setPackage limits delivery to this app's own package.
            action = "receiver_action_finish"
            setPackage(getPackageName())
            putExtra("from_activity", ForgotPasswordSelectActivity::class.java.name)
        }
        FlyApp.getInstance().broadcast(broadcastIntent)
    }

    private fun observeViewModel() {
        // Each observer is bound to this activity's lifecycle, so updates stop arriving once it is
        // destroyed.
        viewModel?.buttonEnabled?.observe(this, Observer<Boolean> { enable ->
            setSubmitEnabled(enable)
        })

        viewModel?.selectionEvent?.observe(this, Observer<ForgotPasswordSelectContract.SelectionEvent> { event ->
            when (event) {
                is ForgotPasswordSelectContract.SelectionEvent.EmailSelection -> {
                    layoutBinding?.emailRadioIcon?.setImageResource(R.drawable.not_selected_icon)
                    layoutBinding?.phoneRadioIcon?.setImageResource(R.drawable.selected_icon)
                }
                is ForgotPasswordSelectContract.SelectionEvent.PhoneSelection -> {
                    layoutBinding?.emailRadioIcon?.setImageResource(R.drawable.selected_icon)
                    layoutBinding?.phoneRadioIcon?.setImageResource(R.drawable.not_selected_icon)
                }
                else -> {
                    layoutBinding?.emailRadioIcon?.setImageResource(R.drawable.selected_icon)
                    layoutBinding?.phoneRadioIcon?.setImageResource(R.drawable.selected_icon)
                }
            }
        })

        viewModel?.optionEnable?.observe(this, Observer<ForgotPasswordSelectContract.OptionEnable> { optionEnable ->
            layoutBinding?.emailRadioItem?.visibility = if (optionEnable.isEmailEnable) View.VISIBLE else View.GONE
            layoutBinding?.phoneRadioItem?.visibility = if (optionEnable.isPhoneEnable) View.VISIBLE else View.GONE
        })

        viewModel?.authCodeEvent?.observe(this, Observer<ForgotPasswordSelectContract.AuthCodeEvent> { event ->
            when (event) {
                is ForgotPasswordSelectContract.AuthCodeEvent.ShowMobileAuthCode -> {
                    navigateToAuthCode(event.mobileNumber, event.sendCount)
                }
                is ForgotPasswordSelectContract.AuthCodeEvent.ShowEmailAuthCode -> {
                    // The email path does not open another screen; it broadcasts the finish signal
                    // and closes this one.
                    finishWithResult()
                }
                else -> {}
            }
        })

        viewModel?.messageEvent?.observe(this, Observer<ForgotPasswordSelectContract.UiMessage> { msg ->
            when (msg) {
                is ForgotPasswordSelectContract.UiMessage.Success -> {
                    showMobileRegisterDialog()
                }
                is ForgotPasswordSelectContract.UiMessage.SendEmailLink -> {
                    showEmailDialog(msg.email)
                }
                is ForgotPasswordSelectContract.UiMessage.ErrorMsg -> {
                    showErrorDialog(msg.titleText, msg.msgText)
                }
                is ForgotPasswordSelectContract.UiMessage.LoadingMsg -> {
                    // isShow true opens or keeps the progress dialog; false dismisses it.
                    if (msg.isShow) {
                        onResult(msg.msgText, msg.cancelable)
                    } else {
                        onCancel()
                    }
                }
                else -> {}
            }
        })

        viewModel?.email?.observe(this, Observer<String> { s ->
            layoutBinding?.emailContent?.text = s
        })

        viewModel?.phone?.observe(this, Observer<String> { s ->
            layoutBinding?.phoneContent?.text = s
        })
    }

    /**
     * The broadcast goes out before finish, so listening screens are told while this activity
     * still exists.
     */
    fun finishWithResult() {
        sendFinishBroadcast()
        finish()
    }

    fun showErrorDialog(titleText: String?, msgText: String?) {
        // The dialog is not cancelable, so only the confirm button, through DismissClickListener,
        // can close it.
        AlertDialog.Builder(this)
            .setTitle(titleText)
            .setMessage(msgText)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.confirm), DismissClickListener)
            .create()
            .show()
    }

    fun showEmailDialog(email: String?) {
        val message = String.format(getString(R.string.login_forgot_pw_email_dialog_message), email)
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.login_forgot_pw_email_dialog_title))
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.confirm), object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    // The dialog is dismissed before the view model is told to continue, so it
                    // does not stay open behind whatever the view model triggers next.
                    viewModel?.showAuthCodeInput()
                }
            })
            .create()
            .show()
    }

    fun navigateToAuthCode(mobileNumber: String?, sendCount: Int) {
        val intent = Intent(this, AuthCodeActivity::class.java).apply {
            putExtra("arg_from_page", "form_forgot_password_page")
            putExtra("arg_mobile_number", mobileNumber)
            putExtra("arg_send_count", sendCount)
        }
        startActivity(intent)
        // Finishing here means pressing back from AuthCodeActivity does not return to this
        // selection screen.
        finish()
    }

    fun setSubmitEnabled(enable: Boolean) {
        layoutBinding?.confirmButton?.setEnabled(enable)
    }

    fun showMobileRegisterDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.mobile_register_dialog_title))
            .setMessage(getString(R.string.mobile_register_dialog_message))
            .setCancelable(false)
            .setNegativeButton(getString(R.string.confirm), object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    viewModel?.showMobileAuthCode()
                }
            })
            .create()
            .show()
    }

    /**
     * The message and cancelable flag are applied only when the dialog is first built. For
     * example, onResult("Loading", false) followed by onResult("Sending", true) still shows
     * "Loading" and stays non-cancelable. Exceptions are logged rather than rethrown.
     */
    override fun onResult(msg: String, cancelable: Boolean) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this).apply {
                    setMessage(msg)
                    setCancelable(cancelable)
                }
            }
            progressDialog?.let {
                if (!it.isShowing()) {
                    it.show()
                }
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * This does nothing if the dialog was never created or is already hidden; the dialog is kept,
     * not cleared, so the next onResult can reuse it.
     */
    override fun onCancel() {
        try {
            progressDialog?.let {
                if (it.isShowing()) {
                    it.dismiss()
                }
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            android.R.id.home -> {
                // The toolbar's up arrow acts like the back button, and returning true marks the
                // item as handled.
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * This is a stateless singleton shared by every error dialog; it simply closes the dialog it
     * is attached to.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
