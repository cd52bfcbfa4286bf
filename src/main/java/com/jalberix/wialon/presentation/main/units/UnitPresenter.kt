/*
 * Each call starts one interactor and passes a successful result to the view if one is attached; a
 * failure is dropped. Unit lookups always ask GetUnits without force and turn each unit with its
 * state into a presentation model. Live updates depend on call order:
 * receiveUnitsUpdateNotification subscribes to UNIT_UPDATE, every event then reloads the list, and
 * disableUnitsUpdateNotification ends it.
 */
package com.jalberix.wialon.presentation.main.units

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.monitoring.GetUnitInfoTab
import com.jalberix.wialon.domain.interactor.monitoring.GetUnits
import com.jalberix.wialon.domain.interactor.monitoring.SetUnitInfoTab
import com.jalberix.wialon.domain.interactor.reports.IsReportExecuting
import com.jalberix.wialon.domain.interactor.units.GetUnitTrack
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

/**
 * The unit screen: the units on its map, the unit shown, kept up to date while the screen is
 * active, and the unit's actions.
 */
class UnitPresenter @Inject constructor(
    private val getUnits: GetUnits,
    private val getUnitTrack: GetUnitTrack,
    private val getUnitInfoTab: GetUnitInfoTab,
    private val setUnitInfoTab: SetUnitInfoTab,
    private val isReportExecuting: IsReportExecuting,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val analyticsPostEvent: AnalyticsPostEvent,
    subscriber: EventSubscriber,
    private val navigator: AppNavigator
) : BaseMvpPresenter<UnitContract.ContractView>(subscriber), UnitContract.Presenter {

    override fun trackScreen() {
        // Logs the screen under a fixed path and ignores the result.
        analyticsTrackScreen.params("path_unit").execute {}
    }

    /**
     * Saves the tab and its open state without waiting for the result.
     */
    override fun setUnitInfoTab(tab: Int, openState: Int) = setUnitInfoTab.params(tab, openState).execute()

    override fun getUnitInfoTab() {
        // The stored tab and open state arrive as a pair and go to the view unchanged.
        getUnitInfoTab.execute { it.either({}) { (tab, state) -> ifViewAttached { view -> view.selectTab(tab, state) } } }
    }

    override fun getUnit(unitId: Long) {
        getUnits.params(false).execute {
            // Only the entry whose unit has this id is sent, and if none has it the view gets
            // nothing. The elvis gives the branch a Unit result either way.
            it.either({}) { units ->
                units.entries.firstOrNull { (unit, _) -> unit.id == unitId }?.let { (unit, state) ->
                    ifViewAttached { view -> view.onUpdateUnit(unit.toPresentation(state)) }
                } ?: Unit
            }
        }
    }

    override fun updateUnit(id: Long) {
        getUnits.params(false).execute {
            it.either({}) { units -> ifViewAttached { view -> view.onUnitsLoaded(units.map { (unit, state) -> unit.toPresentation(state) }) } }
        }
    }

    override fun receiveUnitsUpdateNotification(id: Long) {
        // Subscribing first and then loading at once shows data without waiting for the first
        // event.
        subscribe(Event.UNIT_UPDATE) { updateUnit(id) }
        updateUnit(id)
    }

    override fun disableUnitsUpdateNotification() = unSubscribe(Event.UNIT_UPDATE)

    override fun mapCrashEvent(message: String?) {
        // The crash message is posted under a fixed event name and key, and may be null.
        analyticsPostEvent.params(AnalyticsEvent("map_crash", "message", message)).execute {}
    }

    /**
     * The report state is read at the moment the menu opens.
     */
    override fun checkReportAndShowMenu() = ifViewAttached { it.showMenu(isReportExecuting.isReportExecuting()) }

    override fun getUnitTrack(unitId: Long, timeFrom: Long, timeTo: Long) {
        getUnitTrack.params(unitId, timeFrom, timeTo).execute {
            it.either({}) { track -> ifViewAttached { view -> view.trackLoaded(track) } }
        }
    }

    override fun openNavigateApp(latitude: Double?, longitude: Double?) {
        if (latitude != null && longitude != null) ifViewAttached { it.showNavigationApps(latitude, longitude) }
    }

    override fun shareLocation(unitsIds: LongArray) = navigator.showShareLocation(unitsIds)

    override fun navigateToReports(itemIds: List<Long?>) = navigator.showReports(itemIds)

    /**
     * The coordinates serve as both the copied text and the notification's name.
     */
    override fun copyCoordinates(coordinates: String) = ifViewAttached { it.copyToClipBoard(coordinates, coordinates) }
}
