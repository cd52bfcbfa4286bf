/*
 * Declares the server calls for a unit's history: its events, the fuel used per trip interval, and
 * its track. All times are in seconds.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.item.Point

interface HistoryRemote {
    /**
     * The unit's trips, stops, fuel fillings and thefts, speedings, ignitions and registered events
     * that overlap the interval (s).
     */
    fun getEvents(unitId: Long, timeFrom: Long, timeTo: Long, sid: String): List<Event>

    /** The fuel used in each interval, one event per fuel sensor. */
    fun getFuelByIntervals(unitId: Long, intervals: List<Interval>, sid: String): List<Pair<Interval, List<Event>>>

    /** The unit's positions in the interval (s). */
    fun getTrack(unitId: Long, timeFrom: Long, timeTo: Long, sid: String): List<Point>
}
