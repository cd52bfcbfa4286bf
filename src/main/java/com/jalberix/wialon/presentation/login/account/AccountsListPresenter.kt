/*
 * Runs the account interactors and reports to the list view. Accounts come from the domain and are
 * turned into platform Account objects by toData before the view sees them. Every login goes
 * through login, which marks that row busy before the call: from the active account, from a newly
 * added one or from a tap. Results that arrive when no view is attached are dropped.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.data.mapper.toData
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.interactor.auth.AddAccount
import com.jalberix.wialon.domain.interactor.auth.GetAccounts
import com.jalberix.wialon.domain.interactor.auth.GetActiveAccount
import com.jalberix.wialon.domain.interactor.auth.Login
import com.jalberix.wialon.domain.interactor.auth.Logout
import com.jalberix.wialon.domain.interactor.auth.RemoveAccount
import com.jalberix.wialon.presentation.AppNavigator
import javax.inject.Inject

class AccountsListPresenter @Inject constructor(
    private val getAccountsList: GetAccounts,
    private val getActiveAccount: GetActiveAccount,
    private val addAccountUi: AddAccount,
    private val loginAccount: Login,
    private val logoutAccount: Logout,
    private val removeAccountUi: RemoveAccount,
    private val navigator: AppNavigator
) : MvpBasePresenter<AccountsListContract.ContractView>(), AccountsListContract.Presenter {

    override fun getAccounts(showCurrentUser: Boolean) {
        getAccountsList.params(showCurrentUser).execute {
            // A failure leaves the view's list as it was.
            it.either({}) { accounts ->
                ifViewAttached { view -> view.onAccountsListLoaded(accounts.map { account -> account.toData() }) }
            }
        }
    }

    override fun loginByActiveAccountName() {
        // If there is no active account or the call fails, there is no login and no message;
        // otherwise the login runs with associateAccount true.
        getActiveAccount.execute { it.either({}) { account -> login(account.toData(), true) } }
    }

    /**
     * The added account is listed and logged in with at once.
     */
    override fun addAccount(account: Account?, associateAccount: Boolean) {
        addAccountUi.execute {
            // On success the list is reloaded with associateAccount as its showCurrentUser flag,
            // and then the added account is logged in with the same flag.
            it.either({ ifViewAttached { view -> view.onAccountNotAdded() } }) { added ->
                getAccounts(associateAccount)
                login((added as AppAccount).toData(), associateAccount)
            }
        }
    }

    /**
     * A refused access and a local server with an expired licence are told to the view; any other
     * failure only stops the progress.
     */
    override fun login(account: Account, associateAccount: Boolean) {
        // Set before the call, so the row shows as busy at once.
        ifViewAttached { it.showProgress(account.name) }
        loginAccount.params(account.name, associateAccount).execute {
            it.either({ failure ->
                ifViewAttached { view ->
                    when {
                        // The branches are checked in order, and stopProgress runs only in the
                        // else branch. After accessDenied or localExpired, clearing the row's
                        // spinner is left to those view methods.
                        failure is Failure.ServerError && failure.code == ACCESS_DENIED -> view.accessDenied()
                        failure is Failure.LocalExpired -> view.localExpired(null)
                        else -> view.stopProgress()
                    }
                }
            }) { ifViewAttached { view -> view.onLoginSuccess() } }
        }
    }

    /**
     * The view leaves the session whether or not the server could be told.
     */
    override fun logout() {
        logoutAccount.execute { ifViewAttached { view -> view.onLogoutSuccess() } }
    }

    override fun removeAccount(account: Account) {
        ifViewAttached { it.showProgress(account.name) }
        removeAccountUi.params(account.name).execute {
            // Progress stops before the result is checked, so it also ends on failure, which shows
            // no message.
            ifViewAttached { view -> view.stopProgress() }
            it.either({}) { isSame -> ifViewAttached { view -> view.removeSuccess(isSame) } }
        }
    }

    override fun goToRoot() {
        navigator.goToRoot()
    }

    companion object {
        private const val ACCESS_DENIED = 7
    }
}
