/*
 * Asks the view to select the stored item; which item counts as relevant and first is decided
 * before construction.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class SelectRelevantFirstItemAction(private val first: ItemModel) :
    MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.selectItem(first)
    }
}
