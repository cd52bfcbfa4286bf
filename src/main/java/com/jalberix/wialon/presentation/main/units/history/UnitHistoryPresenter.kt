/*
 * Loads one unit's history events for one day. It first asks the server for its time and time
 * zone, works out where that day starts and where the next one starts in that zone, shows the day,
 * and then fetches the events between those two times. Both calls answer through callbacks.
 * request is set between them, and an events answer whose unit and day no longer match it is
 * dropped. A failure of either call hides the loader and gives the view a server error's message,
 * or null for any other failure.
 */
package com.jalberix.wialon.presentation.main.units.history

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.history.GetHistoryEvents
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Inject

class UnitHistoryPresenter @Inject constructor(
    private val getServerTimeWithZone: GetServerTimeWithZone,
    private val getHistoryEvents: GetHistoryEvents
) : MvpBasePresenter<UnitHistoryContract.ContractView>(), UnitHistoryContract.Presenter {

    /** The unit and day asked for last: an answer for an earlier request is dropped. */
    private var request: Pair<Long, Long>? = null

    /**
     * day is the start of a day in seconds, and null means today in the server's zone; the loader
     * stays on until events or a failure arrive.
     */
    override fun loadEvents(unitId: Long, day: Long?) {
        ifViewAttached { it.toggleLoader(true) }
        getServerTimeWithZone.execute {
            it.either(::onFailure) { serverTime ->
                val dayFrom = day ?: dayStart(serverTime.time, serverTime.timeZone, 0)
                val current = unitId to dayFrom
                // This is set only once the server time has arrived, so the request whose server
                // time arrives last is the one kept.
                request = current
                ifViewAttached { view -> view.showDay(dayFrom, serverTime.timeZone) }
                // The end is the next day's start in the same zone, so on a daylight-saving change
                // it need not be 86400 s after dayFrom.
                getHistoryEvents.params(unitId, dayFrom, dayStart(dayFrom, serverTime.timeZone, 1)).execute { result ->
                    if (request == current) result.either(::onFailure) { events ->
                        ifViewAttached { view ->
                            view.toggleLoader(false)
                            view.onEventsLoaded(events)
                        }
                    }
                }
            }
        }
    }

    private fun onFailure(failure: Failure) = ifViewAttached {
        it.toggleLoader(false)
        it.onEventsFailed((failure as? Failure.ServerError)?.message)
    }

    /** The start (s) of the day that is days after the one holding time (s). */
    private fun dayStart(time: Long, timeZone: TimeZone, days: Int) = Calendar.getInstance(timeZone).run {
        // Calendar works in milliseconds while the times here are seconds; the result is divided
        // back by 1000.
        timeInMillis = time * 1000
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // Example: days = 1 from 1699920000 in UTC gives 1700006400, and days = 0 gives the day's
        // own start.
        add(Calendar.DAY_OF_MONTH, days)
        timeInMillis / 1000
    }
}
