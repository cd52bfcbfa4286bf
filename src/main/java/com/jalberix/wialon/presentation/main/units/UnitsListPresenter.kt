/*
 * Loads the units tab's list through GetUnits, turns each unit and its state into a presentation
 * model, and gives the list to the attached view. The spinner shows from the call until any result
 * arrives, and a failure only hides it. reload loads again without force, and openNavigateApp asks
 * the view only when both coordinates are present.
 */
package com.jalberix.wialon.presentation.main.units

import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.monitoring.GetUnits
import com.jalberix.wialon.domain.interactor.reports.IsReportExecuting
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.main.MonitoringPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

class UnitsListPresenter @Inject constructor(
    private val getUnits: GetUnits,
    private val isReportExecutingNow: IsReportExecuting,
    subscriber: EventSubscriber,
    navigator: AppNavigator
) : MonitoringPresenter<UnitsListContract.ContractView>(subscriber, navigator), UnitsListContract.Presenter {

    override fun loadUnits(force: Boolean) {
        ifViewAttached { it.showProgressBar(true) }
        getUnits.params(force).execute {
            ifViewAttached { view -> view.showProgressBar(false) }
            it.either({}) { units ->
                ifViewAttached { view -> view.onUnitsLoaded(units.map { (unit, state) -> unit.toPresentation(state) }) }
            }
        }
    }

    override fun reload() = loadUnits()

    /**
     * Answers synchronously from the interactor, without a callback.
     */
    override fun isReportExecuting() = isReportExecutingNow.isReportExecuting()

    override fun copyCoordinates(coordinates: String) = ifViewAttached { it.copyToClipBoard(coordinates, coordinates) }

    override fun openNavigateApp(latitude: Double?, longitude: Double?) {
        if (latitude != null && longitude != null) ifViewAttached { it.showNavigationApps(latitude, longitude) }
    }
}
