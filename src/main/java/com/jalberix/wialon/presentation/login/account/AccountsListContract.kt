/*
 * Contract for the account chooser. The presenter lists, adds, logs in, logs out and removes
 * platform accounts. The view hears results, and progress is started and stopped per account name.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.interactor.localexpiration.LocalExpirationInfo

interface AccountsListContract {

    interface ContractView : MvpView {
        fun onAccountsListLoaded(accounts: List<Account>)
        fun onAccountNotAdded()
        fun login()
        fun tryLogin()
        fun showProgress(accountName: String)
        fun stopProgress()
        fun accessDenied()
        fun onLoginSuccess()
        fun onLogoutSuccess()
        fun removeSuccess(isSame: Boolean)
        /**
         * Null when no expiry details are known; the presenter passes null on a LocalExpired
         * failure.
         */
        fun localExpired(localExpirationInfo: LocalExpirationInfo?)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getAccounts(showCurrentUser: Boolean)
        fun loginByActiveAccountName()
        fun addAccount(account: Account? = null, associateAccount: Boolean = true)
        fun login(account: Account, associateAccount: Boolean)
        fun logout()
        fun removeAccount(account: Account)
        fun goToRoot()
    }
}
