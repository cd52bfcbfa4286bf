/*
 * Builds one day of a unit's events from the server. Trips collect the speedings and fuel events
 * that belong to them. The remaining events are flagged for whether they start and end within the
 * day. When the day has a track, a total with distance, times and track goes first. Day bounds are
 * in seconds and event times in milliseconds.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.mapper.toDomainSimply
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.repository.session.SessionRepositoryImpl
import com.jalberix.wialon.data.toDomainErrors
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.HistoryRepository
import javax.inject.Inject

class HistoryDataRepository @Inject constructor(
    private val remote: HistoryRemote,
    private val sessionRepository: SessionRepositoryImpl
) : HistoryRepository {

    override fun getDayEvents(unitId: Long, dayFrom: Long, dayTo: Long): List<UnitEvent> = toDomainErrors {
        val sid = sessionRepository.session!!.sessionId
        val events = remote.getEvents(unitId, dayFrom, dayTo, sid)
        val trips = events.filter { it.type == Event.STATE_TRIP }
        // Fuel is requested only when there are trips. The map is keyed by Interval, a data class,
        // so trip.interval() finds the entry built from the same seconds.
        val fuel = if (trips.isEmpty()) emptyMap() else remote.getFuelByIntervals(unitId, trips.map { it.interval() }, sid).toMap()
        // TripSpeedingFilter receives this repository and all events. Events taken into a trip are
        // dropped from the day list below.
        trips.forEach { trip -> trip.childEvents = events.filter(TripSpeedingFilter(trip, this, events)) + fuel[trip.interval()].orEmpty() }
        val inTrips = trips.flatMap { it.childEvents.orEmpty() }
        val dayEvents = events.filter { it !in inTrips }
            .onEach {
                // Example: dayFrom 86400 makes the bound 86400000 ms, so an event from 86000000 ms
                // started the day before.
                it.startedThisDay = it.from!!.timeMs!! >= dayFrom * 1000
                it.finishedThisDay = it.to!!.timeMs!! <= dayTo * 1000
            }
            .sortedBy { it.from!!.timeMs }
            .toDomainSimply()
            .filterNot(OutOfDayEventFilter(dayFrom, dayTo))

        val track = remote.getTrack(unitId, dayFrom, dayTo, sid)
        // Without a track, no total is added.
        if (track.isEmpty()) return@toDomainErrors dayEvents
        val dayTrips = dayEvents.filter { it.type == Event.STATE_TRIP }
        val total = Event().apply {
            type = Event.STATE_TOTAL
            from = track.first()
            to = track.last()
            distance = dayTrips.sumOf { it.distance ?: 0.0 }
            // Uses the default locale, so 17.34 gives "17.3 km" or "17,3 km".
            distanceWithMetrics = "%.1f km".format(distance)
            // Each event counts only its seconds within the day. A parking from dayFrom - 3600 to
            // dayFrom + 1800 counts 1800, and an event wholly outside the day counts 0.
            ignitionDuration = dayEvents.filter(IgnitionEventFilter).sumOf { it.timeInDay(dayFrom, dayTo) }
        }.toDomain(
            parkingTime = dayEvents.filter { it.type == Event.STATE_PARKING }.sumOf { it.timeInDay(dayFrom, dayTo) },
            tripTime = dayTrips.sumOf { it.timeInDay(dayFrom, dayTo) },
            summaryTrack = track.map { Position(it.y!!, it.x!!) })
        listOf(total) + dayEvents
    }

    /** Whether the speeding lies wholly within the trip. */
    fun speedingIsInTrip(trip: Event, event: Event): Boolean =
        SpeedingInsideTripFilter(trip.toDomain())(event.toDomain())

    /**
     * Converts milliseconds to whole seconds, the unit the fuel intervals use.
     */
    private fun Event.interval() = Interval(from!!.timeMs!! / 1000, to!!.timeMs!! / 1000)

    /** The seconds of the event within the day. */
    private fun UnitEvent.timeInDay(dayFrom: Long, dayTo: Long) =
        (minOf(to!!.timeSec, dayTo) - maxOf(from!!.timeSec, dayFrom)).coerceAtLeast(0)
}
