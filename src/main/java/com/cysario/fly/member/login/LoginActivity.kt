/*
 * Hosts the member login flow: initContent builds a LoginViewModel and a LoginController, then
 * asks the controller to title the page and start login. Activity results are forwarded to that
 * controller, and the toolbar's home button shares the back-press logic. Back presses first unwind
 * the fragment back stack, with special handling for external-registration and
 * registration-complete fragments, before leaving for an optional back page. A not-exported
 * broadcast receiver, registered in onCreate and removed in onDestroy, closes the activity when
 * one of the registration or binding screens reports it is done.
 */
package com.cysario.fly.member.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.cysario.fly.FlyBaseToolbarActivity
import com.cysario.fly.app.FlyApp
import com.cysario.fly.app.utility.FlyTextUtils
import com.cysario.fly.app.utility.FragmentUtils
import com.cysario.fly.app.utility.LogUtils
import com.cysario.fly.location.ui.RegisterCompleteFragment
import com.cysario.fly.location.ui.RegisterExternalFragment
import com.cysario.fly.member.binding.BindingAccountLoginActivity
import com.cysario.fly.member.mobileregistration.MobileRegisterActivity
import com.cysario.fly.member.mobileregistration.MobileRegisterFinishActivity
import com.cysario.fly.member.mobileregistration.SetPasswordActivity
import com.teldebex.e7plife.R

class LoginActivity : FlyBaseToolbarActivity() {

    private var viewModel: LoginViewModel? = null
    private var presenter: com.cysario.fly.member.login.LoginController? = null

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The controller is null until initContent creates it, so any result that arrives earlier
        // is ignored.
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    private fun setToolbarTitle(title: String) {
        val actionBar = supportActionBar
        actionBar?.setTitle(title)
    }

    private fun setTitleFromBackStack(fManager: FragmentManager, index: Int) {
        val entry = fManager.getBackStackEntryAt(index)
        // A back-stack entry with a null name leaves the current title in place.
        val title = entry.getName()
        if (title != null) {
            setToolbarTitle(title)
        }
    }

    override fun onBackPressed() {
        try {
            val fManager = supportFragmentManager
            if (0 < fManager.backStackEntryCount) {
                val loginFragment = FragmentUtils.getTopFragmentByName(fManager, LoginActivity::class.java.getName())
                if (loginFragment != null) {
                    // From external registration, pop back to the entry named with the login
                    // string and restore that title.
                    if (loginFragment is RegisterExternalFragment) {
                        FragmentUtils.popBackStackTillEntry(fManager, getString(R.string.member_login))
                        setToolbarTitle(getString(R.string.member_login))
                        return
                    } else if (loginFragment is RegisterCompleteFragment) {
                        // The registration-complete page leaves the activity through the default
                        // back handling instead of popping a fragment.
                        super.onBackPressed()
                        return
                    }
                }

                // The top entry's name becomes the title just before that entry is popped.
                val index = fManager.backStackEntryCount - 1
                setTitleFromBackStack(fManager, index)
                fManager.popBackStack()
                return
            }
        } catch (e: Exception) {
            // On any failure, the code falls through to the back-page handling below.
            LogUtils.logException(e)
        }

        // The extra holds a class name in this app's package; if present, the activity closes and
        // that class is started instead.
        var backPage = getIntent().getStringExtra("LoginActivity_backPage")
        if (!FlyTextUtils.isNullOrEmpty(backPage)) {
            val initIntent = Intent()
            initIntent.setClassName(getPackageName(), backPage ?: "")
            super.onBackPressed()
            startActivity(initIntent)
        } else {
            super.onBackPressed()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction("receiver_action_finish")
            // Not exported, so only broadcasts sent by this app reach the receiver.
            registerReceiver(finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Initialized during construction, so it already exists when onCreate registers it. It ignores
     * intents not addressed to this app's package.
     */
    private val finishReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val packageName = FlyApp.getInstance().getPackageName()
            if (packageName != intent.getPackage()) {
                return
            }
            if (intent.getStringExtra("from_activity") == MobileRegisterFinishActivity::class.java.getName() ||
                intent.getStringExtra("from_activity") == SetPasswordActivity::class.java.getName() ||
                intent.getStringExtra("from_activity") == MobileRegisterActivity::class.java.getName() ||
                intent.getStringExtra("from_activity") == RegisterExternalFragment::class.java.getName() ||
                intent.getStringExtra("from_activity") == BindingAccountLoginActivity::class.java.getName()
            ) {
                finish()
            }
        }
    }

    protected override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(finishReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled by enableHomeButton goes through the same back logic.
        return if (item.getItemId() != android.R.id.home) {
            super.onOptionsItemSelected(item)
        } else {
            onBackPressed()
            true
        }
    }

    override fun initContent(parent: ViewGroup) {
        enableHomeButton()
        // ViewModelProviders.of(this) scopes the view model to this activity.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        viewModel?.let {
            presenter = com.cysario.fly.member.login.LoginController(this, it, getThemeResId(), getContainerId())
            presenter?.setTitleForMode(true, "")
            presenter?.requestLogin()
        }
    }

    fun enableHomeButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
