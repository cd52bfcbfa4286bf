/*
 * Pairs the unit history page with its presenter: a load request for a unit and a day comes back
 * as the day shown with the server's zone, and as the events or a failure message.
 */
package com.jalberix.wialon.presentation.main.units.history

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseMvpView
import java.util.TimeZone

interface UnitHistoryContract {

    interface ContractView : BaseMvpView {
        /** The day shown: its start (s) in the server's time zone. */
        fun showDay(day: Long, timeZone: TimeZone)
        fun onEventsLoaded(events: List<UnitEvent>)
        fun onEventsFailed(message: String?)
    }

    interface Presenter : MvpPresenter<ContractView> {
        /** The unit's events of the day starting at day (s); a null day is today on the server. */
        fun loadEvents(unitId: Long, day: Long?)
    }
}
