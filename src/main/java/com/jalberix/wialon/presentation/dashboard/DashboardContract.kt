/*
 * Declares the MVP pair for the dashboard. The dashboard has a status section and a geofence
 * section, and each section has its own shimmer that the presenter hides once that section's load
 * ends.
 */
package com.jalberix.wialon.presentation.dashboard

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel

object DashboardContract {

    interface ContractView : BaseMvpView {
        /**
         * Called after the geofence load ends, whether it showed zones, showed none or failed.
         */
        fun hideZonesShimmer()

        fun hideStatusShimmer()

        /** The geofences that hold units, with those units, the fullest first. */
        fun showZonesWithUnits(zones: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>)

        /** Each status with its units; a null status is a placeholder. */
        fun showUnitsStatuses(states: List<Pair<UnitStatus?, List<UnitModel>>>)

        /**
         * Shown in place of showZonesWithUnits when the load returns no geofences.
         */
        fun showNoZones()
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        /**
         * The presenter ignores zones and opens the geofences screen with none picked.
         */
        fun onGeoFenceSeeAllClicked(zones: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>)

        /** Loads the statuses and the geofences. */
        fun onNewViewStateCreated()

        /** While active, a change of the units loads them anew. */
        fun onControllerUpdate(isActive: Boolean)
    }
}
