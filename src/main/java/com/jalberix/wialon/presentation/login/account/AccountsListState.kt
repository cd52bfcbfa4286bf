/*
 * apply ignores retained, so even a retained presenter triggers another tryLogin on restore.
 */
package com.jalberix.wialon.presentation.login.account

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * A restored list logs in again with the active account.
 */
class AccountsListState : ViewState<AccountsListContract.ContractView> {
    override fun apply(view: AccountsListContract.ContractView, retained: Boolean) {
        view.tryLogin()
    }
}
