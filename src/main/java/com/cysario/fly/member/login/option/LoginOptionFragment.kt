/*
 * Shows the login option buttons and forwards each click to the activity's shared LoginViewModel,
 * which reacts to the emitted request. The factory sets pageTheme before the fragment is attached.
 */
package com.cysario.fly.member.login.option

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.cysario.fly.BaseFragment
import com.cysario.fly.member.login.LoginViewModel
import com.teldebex.e7plife.R
import com.teldebex.e7plife.binding.AbstractLoginButtonsBinding

class LoginOptionFragment : BaseFragment() {

    /**
     * Set in onCreateView; the null-safe calls skip listener setup if the binding was never
     * created.
     */
    private var binding: AbstractLoginButtonsBinding? = null
    private var viewModel: LoginViewModel? = null

    companion object OptionFragmentFactory {
        fun newInstance(theme: Int): LoginOptionFragment {
            val fragment = LoginOptionFragment()
            fragment.pageTheme = theme
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.login_option_fragment, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the activity gives this fragment the same view model instance as other
        // fragments of that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding?.btn17LifeLogin?.setOnClickListener {
            viewModel?.emitLoginByE7()
        }

        binding?.btn17LifeSignUp?.setOnClickListener {
            viewModel?.emitMobileRegister()
        }
    }
}
