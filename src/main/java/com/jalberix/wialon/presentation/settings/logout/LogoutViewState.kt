package com.jalberix.wialon.presentation.settings.logout

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * The screen holds nothing of its own; its account list keeps its state.
 */
class LogoutViewState : ViewState<LogoutContract.ContractView> {
    override fun apply(view: LogoutContract.ContractView, retained: Boolean) {}
}
