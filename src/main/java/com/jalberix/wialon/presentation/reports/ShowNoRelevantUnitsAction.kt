/*
 * Calls the view's showNoItem with UNITS, the same call ShowNoUnitsAction makes.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal object ShowNoRelevantUnitsAction : MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.showNoItem(ItemType.UNITS)
    }
}
