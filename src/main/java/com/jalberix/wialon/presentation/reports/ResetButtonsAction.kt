/*
 * Stateless, single-instance view action that asks the view to reset its buttons.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal object ResetButtonsAction : MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.resetButtons()
    }
}
