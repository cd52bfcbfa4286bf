/*
 * Loads the dashboard's unit statuses and geofences and maps the domain units to UnitModel for the
 * view. The two loads run independently. Each one ends by hiding its own shimmer, either after
 * showing its data or on failure alone. While the controller reports it is active, every unit
 * update event reruns both loads.
 */
package com.jalberix.wialon.presentation.dashboard

import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.dashboard.GetUnitsStatuses
import com.jalberix.wialon.domain.interactor.dashboard.GetZonesWithUnits
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.geofences.toPresentation
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel
import javax.inject.Inject

class DashboardPresenter @Inject constructor(
    private val navigator: AppNavigator,
    private val getUnitsStatuses: GetUnitsStatuses,
    private val getZonesWithUnits: GetZonesWithUnits,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    subscriber: EventSubscriber
) : BaseMvpPresenter<DashboardContract.ContractView>(subscriber), DashboardContract.Presenter {

    override fun trackScreen() {
        // Sends the screen path; the result is ignored.
        analyticsTrackScreen.params("path_dashboard").execute {}
    }

    override fun onGeoFenceSeeAllClicked(zones: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) = navigator.showGeoFences(null)

    override fun onNewViewStateCreated() {
        getUnitsStatuses.execute {
            it.either({ ifViewAttached { view -> view.hideStatusShimmer() } }) { statuses ->
                ifViewAttached { view ->
                    view.showUnitsStatuses(statuses.map { (status, units) -> status to units.map { unit -> unit.key.toPresentation(unit.value) } })
                    view.hideStatusShimmer()
                }
            }
        }
        getZonesWithUnits.execute {
            it.either({ ifViewAttached { view -> view.hideZonesShimmer() } }) { zones ->
                ifViewAttached { view ->
                    if (zones.isEmpty()) view.showNoZones() else view.showZonesWithUnits(zones.map { (zone, units) ->
                        zone.toPresentation() to units.map { unit -> unit.key.toPresentation(unit.value) }
                    })
                    view.hideZonesShimmer()
                }
            }
        }
    }

    override fun onControllerUpdate(isActive: Boolean) {
        // Unsubscribing while inactive stops reloads for a screen that is not shown;
        // onControllerUpdate(true) must be called again before updates reload it.
        if (isActive) subscribe(Event.UNIT_UPDATE) { onNewViewStateCreated() } else unSubscribe(Event.UNIT_UPDATE)
    }
}
