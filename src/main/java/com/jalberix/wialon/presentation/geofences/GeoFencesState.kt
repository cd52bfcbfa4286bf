/*
 * Keeps the selected row for a recreated list view; on restore the view gets that position, or -1
 * when none was selected.
 */
package com.jalberix.wialon.presentation.geofences

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/** The selected geofence and its row, for a recreated view. */
class GeoFencesState : ViewState<GeoFencesContract.ContractView> {

    var selectedPosition: Int? = null
    var currentItem: GeoFenceWithVisibleState? = null

    override fun apply(view: GeoFencesContract.ContractView, retained: Boolean) = view.onRestored(selectedPosition ?: -1)
}
