/*
 * Records nothing, so restoring the unit screen runs no code here.
 */
package com.jalberix.wialon.presentation.main.units

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * The unit screen asks its presenter again on restore, so there is nothing to apply.
 */
class UnitState : ViewState<UnitContract.ContractView> {
    override fun apply(view: UnitContract.ContractView, retained: Boolean) {}
}
