/*
 * Records nothing, so restoring the units tab runs no code here.
 */
package com.jalberix.wialon.presentation.main.units

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * The units stay in the controller's adapter, so there is nothing to apply.
 */
class UnitsListState : ViewState<UnitsListContract.ContractView> {
    override fun apply(view: UnitsListContract.ContractView, retained: Boolean) {}
}
