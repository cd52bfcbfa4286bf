/*
 * A Mosby view state for the dashboard whose apply does nothing to the view it is given.
 */
package com.jalberix.wialon.presentation.dashboard

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/** Nothing to restore: a recreated view loads anew. */
class DashboardState : ViewState<DashboardContract.ContractView> {
    override fun apply(view: DashboardContract.ContractView, retained: Boolean) {}
}
