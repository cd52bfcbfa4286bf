/*
 * Sign-in screen for one account. The presenter adds an account and navigates. The view hears
 * whether adding or logging in worked; tryLogin is the call its restored state makes.
 */
package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface SingleLoginContract {

    interface ContractView : MvpView {
        fun onAccountNotAdded()
        fun onLoginSuccess()
        fun onLoginFailure()
        fun login()
        fun tryLogin()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun addAccount()
        fun goToRoot()
        fun goToLoginScreen(isActiveLogin: Boolean)
        fun goToHelpView()
    }
}
