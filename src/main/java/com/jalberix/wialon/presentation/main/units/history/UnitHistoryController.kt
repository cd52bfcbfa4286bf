/*
 * A Conductor page with a Mosby view state that shows one unit's history for a chosen day. The
 * presenter answers loadEvents with showDay, which stores the day and the server zone here, in the
 * view state and in the adapter, and with onEventsLoaded or onEventsFailed. The day bar's date
 * picker and each page activation ask again for the stored day. The listener given to the second
 * constructor is kept as targetController, and a tap on a row reaches it through showOnMap.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.main.units.UnitChangeable
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.synthetic.main.controller_unit_history.view.*
import java.util.Calendar
import java.util.TimeZone

/**
 * The unit's history of one day (today on the server at first; the day bar picks another). A tap on
 * an event shows it on the listener's map; T is the listener, kept as the target controller.
 */
class UnitHistoryController<T> :
    BaseViewStateController<UnitHistoryContract.ContractView, UnitHistoryContract.Presenter, UnitHistoryState>,
    UnitHistoryContract.ContractView, UnitChangeable where T : Controller, T : UnitHistoryController.HistoryListener {

    /**
     * Read from args. changeUnit writes the new id back, so a page rebuilt from its Bundle shows
     * the latest unit.
     */
    private var unitId = args.getLong(ARG_UNIT_ID)
    /** The day shown (its start, s) and the server's time zone, once known. */
    private var day: Long? = null
    /**
     * Null until showDay runs, and pickDay does nothing until then.
     */
    private var timeZone: TimeZone? = null
    /**
     * Lives as long as the controller, so each new view reuses it and its rows.
     */
    private val adapter = HistoryAdapter { event, parentTrip -> showOnMap(event, parentTrip) }

    /**
     * The Bundle form lets the framework rebuild the page, taking the unit id from args.
     */
    constructor(args: Bundle) : super(args)

    constructor(unitId: Long, unitName: String?, listener: T) : super(bundleOf(ARG_UNIT_ID to unitId)) {
        targetController = listener
    }

    override fun createPresenter(): UnitHistoryContract.Presenter = component.unitHistoryPresenter()

    override fun createViewState() = UnitHistoryState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_unit_history)
        view.historyRecyclerView.layoutManager = LinearLayoutManager(view.context)
        view.historyRecyclerView.adapter = adapter
        view.historyDay.setOnClickListener { pickDay() }
        return view
    }

    override fun onNewViewStateInstance() {
        // A null day asks for today on the server.
        presenter.loadEvents(unitId, null)
    }

    /** A page made active shows the day again, as the server has it now; so does a changed unit. */
    override fun update(isActive: Boolean) {
        // Before the first showDay the day is null, which again means today.
        if (isActive && view != null) presenter.loadEvents(unitId, day)
    }

    override fun changeUnit(unitId: Long, unitName: String?) {
        this.unitId = unitId
        args.putLong(ARG_UNIT_ID, unitId)
        // The cached events go but the day stays, so the next load shows the same day for the new
        // unit.
        getViewState()?.events = null
        adapter.setEvents(emptyList())
    }

    override fun resetSelection() = adapter.select(null)

    override fun showDay(day: Long, timeZone: TimeZone) {
        this.day = day
        this.timeZone = timeZone
        getViewState()?.day = day
        getViewState()?.timeZone = timeZone
        // day is in seconds, so it is scaled to milliseconds, and activity!! requires the page to
        // be attached.
        view?.historyDay?.text = TimeUtils.dayOfWeekDateFormat(activity!!, day * 1000, timeZone)
        adapter.timeZone = timeZone
    }

    override fun onEventsLoaded(events: List<UnitEvent>) {
        getViewState()?.events = events
        adapter.setEvents(events)
        view?.historyEmpty?.apply {
            // Resets the text, since onEventsFailed may have put an error there.
            setText(R.string.history_no_events)
            setVisible(events.isEmpty())
        }
    }

    override fun onEventsFailed(message: String?) {
        view?.historyEmpty?.apply {
            text = message ?: resources.getString(R.string.history_error)
            setVisible(true)
        }
    }

    override fun toggleLoader(show: Boolean) {
        view?.apply {
            historyProgress.setVisible(show)
            // Showing the loader hides the empty or error text, while hiding the loader leaves
            // that text as it is.
            if (show) historyEmpty.gone()
        }
    }

    private fun pickDay() {
        val zone = timeZone ?: return
        // showDay sets day together with timeZone, so day is not null once the zone is known.
        val shown = Calendar.getInstance(zone).apply { timeInMillis = day!! * 1000 }
        DatePickerDialog(activity!!, { _, year, month, dayOfMonth ->
            val picked = Calendar.getInstance(zone).apply {
                // clear() zeroes the time fields, so picked is the start of that day in the
                // server's zone. The month stays zero-based on both sides, and the millis become
                // seconds for loadEvents.
                clear()
                set(year, month, dayOfMonth)
            }
            presenter.loadEvents(unitId, picked.timeInMillis / 1000)
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showOnMap(event: UnitEvent, parentTrip: UnitEvent?) {
        // The target must implement HistoryListener, which the bound on T requires for the second
        // constructor.
        val listener = targetController as HistoryListener
        // A speeding event goes to the listener with its trip, and every other event goes alone.
        if (event.type == Event.STATE_SPEEDING) listener.showSpeedingEventOnMap(event, parentTrip) else listener.showEventOnMap(event)
    }

    interface HistoryListener {
        fun showEventOnMap(event: UnitEvent)
        fun showSpeedingEventOnMap(event: UnitEvent?, parentTrip: UnitEvent?)
    }

    companion object {
        private const val ARG_UNIT_ID = "UnitId"
    }
}
