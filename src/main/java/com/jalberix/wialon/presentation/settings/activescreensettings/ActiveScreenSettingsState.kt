package com.jalberix.wialon.presentation.settings.activescreensettings

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * The selection lives in the controller's args, so there is nothing to restore here.
 */
class ActiveScreenSettingsState : ViewState<ActiveScreenSettingsContract.ContractView> {
    override fun apply(view: ActiveScreenSettingsContract.ContractView, retained: Boolean) {}
}
