/*
 * Holds no data; apply calls tryLogin on every restore, whether or not the presenter was retained.
 */
package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * A restored sign-in screen goes on to the login of the active account.
 */
class SingleLoginViewState : ViewState<SingleLoginContract.ContractView> {

    override fun apply(view: SingleLoginContract.ContractView, retained: Boolean) {
        view.tryLogin()
    }
}
