/*
 * Runs the add-account use case and passes the other actions straight to the app navigator. On
 * success it calls the view's login(), which comes back here through goToLoginScreen; on failure
 * it calls onAccountNotAdded. Both callbacks are skipped when no view is attached.
 */
package com.jalberix.wialon.presentation.login

import com.jalberix.wialon.domain.interactor.auth.AddAccount
import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class SingleLoginPresenter @Inject constructor(
    private val addAccountUi: AddAccount,
    private val navigator: AppNavigator
) : MvpBasePresenter<SingleLoginContract.ContractView>(),
    SingleLoginContract.Presenter {

    override fun addAccount() {
        // The first either branch handles failure and the second handles success.
        addAccountUi.execute {it.either({
            ifViewAttached { view -> view.onAccountNotAdded() }
        }, {
            ifViewAttached { view -> view.login() }
        })}
    }

    override fun goToRoot(){
        navigator.goToRoot()
    }

    override fun goToLoginScreen(isActiveLogin: Boolean){
        navigator.goToLoginScreen(isActiveLogin)
    }

    override fun goToHelpView(){
        navigator.goToHelpView()
    }
}
