/*
 * Predicate that returns true for a unit event outside the dayTimeFrom to dayTimeTo window:
 * starting at or after its end, ending at or before its start, or failing the duration check.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent

class OutOfDayEventFilter(
    private val dayTimeFrom: Long,
    private val dayTimeTo: Long
) : ((UnitEvent) -> Boolean) {
    override fun invoke(it: UnitEvent): Boolean {
        // A missing from or to counts as 0 seconds.
        val eventStartTime = it.from?.timeSec ?: 0L
        val eventEndTime = it.to?.timeSec ?: 0L
        val eventDuration = it.timeDiff
        val eventTypesToAccept = it.type != Event.STATE_TRIP
                && it.type != Event.STATE_PARKING
                && it.type != Event.FUEL_CONSUMPTION
                && it.type != Event.STATE_IGNITION
                && it.type != Event.STATE_REGISTERED_EVENT
        // Trip, parking, fuel consumption, ignition and registered events always pass; other types
        // pass only when timeDiff lies within [dayTimeFrom, dayTimeTo].
        val eventFilter = (dayTimeFrom <= eventDuration && dayTimeTo >= eventDuration) ||
                !eventTypesToAccept

        return (eventStartTime >= dayTimeTo
                || eventEndTime <= dayTimeFrom
                || !eventFilter)
    }
}
