/*
 * Calls showNoItem with GROUPS, exactly as ShowNoGroupsAction does, so the view cannot tell them
 * apart.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal object ShowNoRelevantGroupsAction : MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.showNoItem(ItemType.GROUPS)
    }
}
