/*
 * Shared view action that calls the view's showNoItem with the GEOFENCES_GROUPS item type.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal object ShowNoGeoFencesGroupAction : MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.showNoItem(ItemType.GEOFENCES_GROUPS)
    }
}
