/*
 * Keeps the last shown day, its time zone and the loaded events so that apply can give them to a
 * recreated view; each stays null until it is set.
 */
package com.jalberix.wialon.presentation.main.units.history

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.domain.entities.UnitEvent
import java.util.TimeZone

/**
 * The day and events shown, given again to a recreated view.
 */
class UnitHistoryState : ViewState<UnitHistoryContract.ContractView> {
    var day: Long? = null
    var timeZone: TimeZone? = null
    var events: List<UnitEvent>? = null

    override fun apply(view: UnitHistoryContract.ContractView, retained: Boolean) {
        // A day is shown only when its zone is set as well, since showDay needs both.
        day?.let { day -> timeZone?.let { view.showDay(day, it) } }
        events?.let { view.onEventsLoaded(it) }
    }
}
