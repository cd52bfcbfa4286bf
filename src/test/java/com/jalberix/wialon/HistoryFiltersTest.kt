/*
 * Checks two history predicates by mapping them over made-up events: OutOfDayEventFilter, built
 * from a day's start and end, and SpeedingInsideTripFilter, built from a trip.
 */
package com.jalberix.wialon

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.repository.history.OutOfDayEventFilter
import com.jalberix.wialon.data.repository.history.SpeedingInsideTripFilter
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.UnitEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class HistoryFiltersTest {

    /** An event from..to (s) with its point in time at (s). */
    private fun event(type: Int, from: Long, to: Long, at: Long = 0) =
        UnitEvent(type = type, from = Point(from * 1000, 0.0, 0.0), to = Point(to * 1000, 0.0, 0.0), timeDiff = at)

    @Test
    fun outOfDayEventsAreThoseOutsideTheDayOrWithTheirPointOutside() {
        val outOfDay = OutOfDayEventFilter(1000, 2000)
        // For the day 1000-2000, events that only touch a bound are out, while a parking's point
        // at 5000 does not move it out.
        assertEquals(listOf(false, true, true, false), listOf(
            event(Event.STATE_TRIP, 500, 1500), event(Event.STATE_PARKING, 500, 1000), event(Event.STATE_IGNITION, 2000, 2500),
            event(Event.STATE_PARKING, 1200, 1300, at = 5000)).map(outOfDay))
        // For speeding and fuelling the point decides: 1250 is in, while 2500 and 900 are out.
        assertEquals(listOf(false, true, true), listOf(
            event(Event.STATE_SPEEDING, 1200, 1300, at = 1250), event(Event.STATE_SPEEDING, 1200, 1300, at = 2500),
            event(Event.STATE_FUELING, 900, 1100, at = 900)).map(outOfDay))
    }

    @Test
    fun aSpeedingIsInsideATripOnlyWhollyAndBoundsIncluded() {
        val inside = SpeedingInsideTripFilter(event(Event.STATE_TRIP, 1000, 2000))
        // A speeding at 1000-2000 fits exactly; one ending at 2001 passes the trip's end; the
        // parking is refused although it lies inside.
        assertEquals(listOf(true, false, false), listOf(
            event(Event.STATE_SPEEDING, 1000, 2000), event(Event.STATE_SPEEDING, 1500, 2001), event(Event.STATE_PARKING, 1200, 1300)).map(inside))
    }
}
