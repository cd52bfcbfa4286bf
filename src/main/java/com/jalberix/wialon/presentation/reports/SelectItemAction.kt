/*
 * Generic view action that has the view select whatever item it was constructed with.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class SelectItemAction(private val item: ItemModel) :
    MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.selectItem(item)
    }
}
