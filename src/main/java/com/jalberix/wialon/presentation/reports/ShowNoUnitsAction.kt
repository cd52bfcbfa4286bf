/*
 * Stateless single instance that calls the view's showNoItem with the UNITS item type.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal object ShowNoUnitsAction : MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.showNoItem(ItemType.UNITS)
    }
}
