/*
 * Runs the forgot-password account screen: clicks and text edits are forwarded to
 * ForgotPasswordViewModel, and its output is drawn on screen. LoadingMsg and ErrorMsg states
 * become a progress dialog or an alert, and events become dialing, clearing the input, toggling
 * the confirm button or launching ForgotPasswordSelectActivity. initContent builds the bindings
 * and the view model before setupListeners and observeViewModel, which both depend on them. A
 * receiver registered in onCreate and removed in onDestroy closes this screen when the
 * set-password or select page broadcasts a finish request.
 */
package com.cysario.fly.member.login.forgotpassword

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cysario.fly.FlyBaseToolbarActivity
import com.cysario.fly.app.FlyApp
import com.cysario.fly.app.utility.AnalyticsTracker
import com.cysario.fly.app.utility.LogUtils
import com.cysario.fly.member.login.forgotpasswordselect.ForgotPasswordSelectActivity
import com.cysario.fly.member.mobileregistration.SetPasswordActivity
import com.teldebex.e7plife.R
import com.teldebex.e7plife.binding.LoginForgotPasswordLayoutBaseBinding
import com.teldebex.e7plife.binding.ToolbarActivityBaseBinding

class ForgotPasswordActivity : FlyBaseToolbarActivity() {

    private var rootBinding : ToolbarActivityBaseBinding? = null
    private lateinit var binding : LoginForgotPasswordLayoutBaseBinding
    private var viewModel: ForgotPasswordViewModel? = null
    private var progressDialog: ProgressDialog? = null


    /**
     * Closes this screen when a later step of the flow broadcasts the finish action.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val fly = FlyApp.getInstance()
            // Drops any intent whose explicit package is not this app's; an intent with no package
            // set returns null here and is dropped too.
            if (fly.packageName != intent.getPackage()) {
                return
            }
            // Only the two named senders close this screen; any other from_activity value, or
            // none, is ignored.
            if (intent.getStringExtra("from_activity") == SetPasswordActivity::class.java.name
                || intent.getStringExtra("from_activity") == ForgotPasswordSelectActivity::class.java.name) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val filter = IntentFilter()
            filter.addAction("receiver_action_finish")
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; if registration
            // throws, the error is logged and the screen simply never auto-finishes.
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Unregistering a receiver that was never registered throws, which covers the case
            // where registration in onCreate failed; the exception is only logged.
            unregisterReceiver(finishReceiver)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow behaves like the back button, and returning true marks the
                // item as handled.
                super.onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun initContent(container: ViewGroup) {

        rootBinding = DataBindingUtil.setContentView<ToolbarActivityBaseBinding>(this, getLayoutId())
        // Inflated without a parent and then attached by hand into the toolbar layout's container
        // view.
        binding = LoginForgotPasswordLayoutBaseBinding.inflate(layoutInflater, null, false)

        // If rootBinding is null, the form is never attached and the screen shows only the toolbar
        // layout.
        rootBinding?.container?.addView(binding.root)

        // Scoped to this activity, so the same view model and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(ForgotPasswordViewModel::class.java)

        AnalyticsTracker.sendAppView("忘記密碼")

        // Toolbar setup
        setupToolbar()

        // Button and view setup
        setupListeners()

        // LiveData observers
        observeViewModel()
    }

    private fun setupToolbar() {
        setSupportActionBar(rootBinding?.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setTitle(getString(R.string.login_forget_pw_button_text))
    }

    private fun setupListeners() {
        binding.csPhoneLink.setOnClickListener {
            viewModel?.onCustomerServiceClick()
        }
        // Each keystroke reaches the view model, which decides whether the confirm button is
        // enabled; accountTextWatcher is a property, so it is already initialized before this
        // runs.
        binding.accountInput.addTextChangedListener(accountTextWatcher)
        binding.deleteIcon.setOnClickListener {
            viewModel?.onClearClick()
        }
        binding.confirmButton.setOnClickListener {
            // Sends the field's current text as the account to look up.
            viewModel?.submitAccount(binding.accountInput.getText().toString());
        }
    }

    private fun observeViewModel() {
        // Observers are bound to this activity's lifecycle, so updates arrive only while it is
        // active.
        viewModel?.getUiState()?.observe(this, Observer { state ->
            when (state) {
                is ForgotPasswordState.LoadingMsg -> {
                    // The same LoadingMsg type both opens (isShow true) and closes (isShow false)
                    // the progress dialog.
                    if (state.isShow) {
                        showProgressDialog(state.msgText, state.cancelable)
                    }
                    else {
                        hideProgressDialog()
                    }
                }
                is ForgotPasswordState.ErrorMsg -> showError(state.msgText)
                else -> {}
            }
        })

        viewModel?.getEvents()?.observe(this, Observer { event ->
            when (event) {
                is ForgotPasswordEvent.DialCustomerServiceEvent -> {
                    dialCustomerService()
                }
                is ForgotPasswordEvent.ClearInputEvent -> {
                    clearAccountInput()
                }
                is ForgotPasswordEvent.EnableConfirmBtn -> {
                    setConfirmButtonEnabled(event.enable)
                }
                is ForgotPasswordEvent.ShowSelectPage -> {
                    openSelectPage(
                        event.userInputAccount,
                        event.isEmailAccount,
                        event.emailAccount,
                        event.isMobileAccount,
                        event.mobileAccount
                    );
                }
                else -> {}
            }
        })
    }

    /**
     * The phone number is taken from the link's displayed text, so a link reading 0800123456
     * becomes tel:0800123456; ACTION_DIAL only opens the dialer and places no call.
     */
    fun dialCustomerService() {
        (binding.csPhoneLink.text)?.let {
            Uri.parse("tel:$it")?.also {
                startActivity(Intent(Intent.ACTION_DIAL, it))
            }
        }
    }

    private val accountTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            viewModel?.onAccountChanged(s.toString())
        }
        override fun afterTextChanged(s: Editable) { }
    }

    fun clearAccountInput() {
        // Setting empty text fires the text watcher, which reports an empty string to the view
        // model.
        binding.accountInput.setText("")
    }

    fun setConfirmButtonEnabled(enabled: Boolean) {
        binding.confirmButton.setEnabled(enabled)
    }

    /**
     * The dialog is kept rather than nulled, so showProgressDialog reuses it.
     */
    override fun hideProgressDialog() {
        try {
            if (progressDialog!=null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (ex: Exception) {
            LogUtils.logException(ex)
        }
    }

    /**
     * The message and cancelable flag are applied only when the dialog is first created; later
     * calls show that same dialog with its first settings.
     */
    override fun showProgressDialog(msgText: String, isCancelable: Boolean) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this)
                progressDialog!!.setMessage(msgText)
                progressDialog!!.setCancelable(isCancelable)
            }
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * A null message shows no dialog at all; the alert is not cancelable, so it can only be closed
     * with its confirm button.
     */
    fun showError(msgText: String?) {
        if (msgText != null) {
            AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(msgText)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.confirm), DismissClickListener)
                .create().show()
        }
    }

    /**
     * A single stateless listener shared by every error alert; it just closes the dialog it is
     * attached to.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }

    /**
     * Passes the server's email and mobile options straight through to the select page.
     */
    fun openSelectPage(
        userInputAccount: String?,
        isEmailAccount: Boolean,
        emailAccount: String?,
        isMobileAccount: Boolean,
        mobileAccount: String?
    ) {
        ForgotPasswordSelectActivity.launch(
            this,
            userInputAccount,
            isEmailAccount,
            emailAccount,
            isMobileAccount,
            mobileAccount)
    }
}
