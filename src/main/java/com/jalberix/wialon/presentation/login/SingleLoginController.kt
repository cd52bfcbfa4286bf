/*
 * Shows the single-account login screen: the login button asks the presenter to add an account,
 * and the help link opens help. The application ID of the build decides which greeting and logo
 * are shown. When adding succeeds, the presenter calls login(), which navigates to the login
 * screen with active login set, and onLoginSuccess goes to the root. tryLogin only sets a flag,
 * and the login itself runs on the next onAttach.
 */
package com.jalberix.wialon.presentation.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible

class SingleLoginController : BaseViewStateController<SingleLoginContract.ContractView, SingleLoginContract.Presenter, SingleLoginViewState>(),
    SingleLoginContract.ContractView {

    /**
     * Set only by tryLogin and never cleared in this class, so once it is set, every later
     * onAttach calls login again.
     */
    private var isRestored = false

    override fun createViewState(): SingleLoginViewState = SingleLoginViewState()

    override fun createPresenter(): SingleLoginContract.Presenter = component.loginPresenter

    override fun onNewViewStateInstance() {}

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_single_login, container, false)

        val loginButton = view.findViewById<Button>(R.id.loginButton)
        loginButton.setOnClickListener { presenter.addAccount() }

        // Stock Wialon builds show the greeting and the Wialon logo, white-label builds their own logo
        if (BuildConfig.APPLICATION_ID == "com.jalberix.wialon_client" ||
            BuildConfig.APPLICATION_ID == "com.jalberix.wialon_local_1504" ||
            BuildConfig.APPLICATION_ID == "com.jalberix.wialon_client.huawei" ||
            BuildConfig.APPLICATION_ID == "com.jalberix.wialon_local_1504.huawei"
        ) {
            // The greeting block is shown through setVisible, while the two logos are switched
            // with the visible and invisible helpers.
            setVisible(true, view.findViewById<LinearLayout>(R.id.helloTextView))
            view.findViewById<ImageView>(R.id.wialonLogoImageView).visible()
            view.findViewById<ImageView>(R.id.witelabelLogoImageView).invisible()
        } else {
            // Any application ID not in the list above ends up here. A new stock build variant
            // therefore shows the white-label logo and no greeting until its ID is added to that
            // condition.
            setVisible(false, view.findViewById<LinearLayout>(R.id.helloTextView))
            view.findViewById<ImageView>(R.id.wialonLogoImageView).invisible()
            view.findViewById<ImageView>(R.id.witelabelLogoImageView).visible()
        }

        view.findViewById<TextView>(R.id.helpLink).setOnClickListener { presenter.goToHelpView() }

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Login is deferred to attach, so a tryLogin call takes effect only once the controller
        // has a view again.
        if (isRestored) {
            login()
        }
    }

    /**
     * A failed add or a failed login leaves the screen unchanged, so the user can simply press the
     * login button again.
     */
    override fun onAccountNotAdded() {}

    override fun onLoginSuccess() {
        presenter.goToRoot()
    }

    override fun onLoginFailure() {}

    override fun login() {
        presenter.goToLoginScreen(true)
    }

    override fun tryLogin() {
        isRestored = true
    }
}
