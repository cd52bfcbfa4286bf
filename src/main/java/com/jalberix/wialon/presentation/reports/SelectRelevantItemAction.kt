/*
 * Carries one item to the view's selectItem; it behaves the same as the other item-selecting
 * actions here.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class SelectRelevantItemAction(private val item: ItemModel) :
    MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.selectItem(item)
    }
}
