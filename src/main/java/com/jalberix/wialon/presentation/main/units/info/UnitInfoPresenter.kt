/*
 * Gets the unit through watchUnit and then its current values through getUnitEvents, and joins
 * both into one UnitInfoModel for the view. startUpdate loads at once and then repeats on the main
 * thread until stopUpdate or detachView cancels the loop. unit and events keep the latest answers,
 * so show can rebuild the model from whichever arrived last. Each callback compares its id with
 * unitId, so an answer for a unit no longer followed is dropped.
 */
package com.jalberix.wialon.presentation.main.units.info

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.interactor.units.GetUnitEvents
import com.jalberix.wialon.domain.interactor.units.WatchUnit
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The unit's data and its current values, loaded again every REFRESH_PERIOD ms while the updates
 * run.
 */
class UnitInfoPresenter @Inject constructor(
    private val watchUnit: WatchUnit,
    private val getUnitEvents: GetUnitEvents,
    private val navigator: AppNavigator
) : MvpBasePresenter<UnitInfoContract.ContractView>(), UnitInfoContract.Presenter {

    /**
     * The unit followed now; answers for any other id are ignored.
     */
    private var unitId = 0L
    private var unit: AppUnit? = null
    /**
     * Current values, matched to sensors by id. The list is empty until loadValues answers, so
     * until then sensors show no value.
     */
    private var events = emptyList<UnitEvent>()
    /**
     * The refresh loop, or null when none runs.
     */
    private var updates: Job? = null

    override fun startUpdate(unitId: Long) {
        // Cancels any earlier loop first, so two startUpdate calls never leave two loops running.
        stopUpdate()
        this.unitId = unitId
        load(null)
        // The loop runs on the main dispatcher. The delay comes before each load because one was
        // just made.
        updates = GlobalScope.launch(Dispatchers.Main) {
            while (true) {
                delay(REFRESH_PERIOD)
                load(null)
            }
        }
    }

    override fun stopUpdate() {
        updates?.cancel()
        updates = null
    }

    /**
     * Clears the old unit's data so that nothing of it is shown with the new one, and hands the
     * previous id to load as removeUnit. The loop keeps running and picks up the new id on its
     * next pass.
     */
    override fun changeUnit(unitId: Long) {
        val previous = this.unitId
        this.unitId = unitId
        unit = null
        events = emptyList()
        load(previous)
    }

    override fun showVideo(unitId: Long) = navigator.showUnitVideo(unitId)

    /**
     * Stops the loop before the view goes, so no refresh runs without a view.
     */
    override fun detachView() {
        stopUpdate()
        super.detachView()
    }

    /** The unit, then its values. */
    private fun load(removeUnit: Long?) {
        // Captured so the callback can compare the id it asked for with the one followed when it
        // answers.
        val unitId = unitId
        watchUnit.params(unitId, removeUnit).execute {
            // A failure shows no data only when no unit is held; a failed refresh keeps the
            // earlier info on screen.
            it.either({ if (unit == null) ifViewAttached { view -> view.showNoData() } }) { loaded ->
                // A unit changed meanwhile is not shown.
                if (unitId == this.unitId) {
                    unit = loaded
                    show()
                    // Values are fetched only after the unit arrives. The unit is first shown with
                    // the values held so far.
                    loadValues(unitId)
                }
            }
        }
    }

    private fun loadValues(unitId: Long) {
        getUnitEvents.params(unitId).execute {
            // A failure of the values is ignored, and the earlier values stay.
            it.either({}) { values ->
                if (unitId == this.unitId) {
                    events = values
                    show()
                }
            }
        }
    }

    private fun show() {
        val unit = unit ?: return
        // Each sensor takes the value of the first event with its id, or null, and sensors are
        // sorted by position, then by name. Custom and admin fields keep only their map values,
        // and trailers only the first element of each pair.
        val info = UnitInfoModel(
            unit.toPresentation(),
            unit.sensors.orEmpty().map { sensor -> sensor.toPresentation(events.firstOrNull { it.id == sensor.sensorId }?.value) }
                .sortedWith(compareBy({ it.position }, { it.name })),
            unit.parameters.orEmpty().map { it.toPresentation() },
            unit.profileFields.orEmpty().map { it.toPresentation() },
            unit.customFields.orEmpty().values.toList(),
            unit.adminFields.orEmpty().values.toList(),
            unit.drivers.orEmpty(),
            unit.trailers.orEmpty().map { it.first }
        )
        ifViewAttached { it.showUnitInfo(info) }
    }

    companion object {
        /**
         * Ten seconds between loads.
         */
        const val REFRESH_PERIOD = 10_000L
    }
}
