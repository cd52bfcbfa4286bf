/*
 * Satisfies Mosby's ViewState for the details screen with an apply that ignores both the view and
 * the retained flag.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/** Nothing to restore: a recreated view loads the details again. */
class GeoFenceDetailsState : ViewState<GeoFenceDetailsContract.ContractView> {
    override fun apply(view: GeoFenceDetailsContract.ContractView, retained: Boolean) {}
}
