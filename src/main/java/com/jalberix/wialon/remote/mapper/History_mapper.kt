/*
 * Turns remote history records into Event objects for display. Each record type sets its own Event
 * type and converts its endpoints to points with times in ms. It also adds formatted text for
 * speeds, distances and fuel next to the raw numbers.
 */
package com.jalberix.wialon.remote.mapper

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.remote.model.FuelSensorSummary
import com.jalberix.wialon.remote.model.Ignition
import com.jalberix.wialon.remote.model.Lls
import com.jalberix.wialon.remote.model.Speeding
import com.jalberix.wialon.remote.model.Trip
import com.jalberix.wialon.remote.model.TripPoint
import com.jalberix.wialon.remote.parser.history.RegisteredEvent
import kotlin.math.abs

// History answers to events. Speeds in km/h, distances in km, fuel in litres.

internal fun TripPoint.toData() = Point(time?.times(1000), latitude, longitude)

/**
 * A speed of 42 gives "42 km/h", and null stays null.
 */
private fun speed(value: Int?) = value?.let { "$it km/h" }

/**
 * Formats with the default locale, so 12.345 gives "12.3 km", or "12,3 km" where the decimal
 * separator is a comma.
 */
private fun km(value: Double?) = value?.let { "%.1f km".format(it) }

private fun litres(value: Double?) = value?.let { "%.1f l".format(it) }

/** A trip (state 1) or a stop (state 0). */
fun Trip.toData(): Event = Event().also {
    // Any state other than 0, null included, is treated as a trip.
    it.type = if (state == 0) Event.STATE_PARKING else Event.STATE_TRIP
    it.from = from?.toData()
    it.to = to?.toData()
    it.maxSpeed = maxSpeed
    it.avgSpeedWithMetrics = speed(avgSpeed)
    it.distance = distance
    it.distanceWithMetrics = km(distance)
    it.track = track
}

/** A trip driven above a speed limit, as a speeding. */
fun Trip.toSpeedingData(): Event = Event().also {
    it.type = Event.STATE_SPEEDING
    it.from = from?.toData()
    it.to = to?.toData()
    // Only the formatted max speed is set here, while Trip.toData sets only the raw one.
    it.maxSpeedWithMetrics = speed(maxSpeed)
    it.distance = distance
    it.distanceWithMetrics = km(distance)
    it.track = track
}

fun List<Trip>.tripsToData(): List<Event> = map { it.toData() }

fun Lls.toData(): Event = Event().also {
    // Negative values count as theft, and zero or null as a fueling. The shown amount drops the
    // sign, so -12.34 gives "12.3 l".
    it.type = if ((value ?: 0.0) < 0) Event.STATE_THEFT else Event.STATE_FUELING
    it.from = from?.toData()
    it.to = to?.toData()
    it.formattedValue = litres(value?.let { value -> abs(value) })
    it.timeDiff = diff?.time
    it.latDiff = diff?.latitude
    it.lonDiff = diff?.longitude
}

fun Speeding.toData(): Event = Event().also {
    it.type = Event.STATE_SPEEDING
    it.from = from?.toData()
    it.to = to?.toData()
    it.maxSpeed = maxSpeed
    it.maxSpeedWithMetrics = speed(maxSpeed)
    it.limit = limit
    it.limitWithMetrics = speed(limit)
    it.distance = distance
    it.distanceWithMetrics = km(distance)
    it.track = track
    it.timeDiff = diff?.time
    it.latDiff = diff?.latitude
    it.lonDiff = diff?.longitude
}

fun Ignition.toData(): Event = Event().also {
    it.type = Event.STATE_IGNITION
    it.from = from?.toData()
    it.to = to?.toData()
    it.sensorId = sensorId
    // Null when either end or its time is missing. The duration is taken from the raw times, not
    // from the converted points.
    it.ignitionDuration = from?.time?.let { start -> to?.time?.minus(start) }
}

fun RegisteredEvent.toData(): Event = Event().also {
    it.type = Event.STATE_REGISTERED_EVENT
    // from and to are the same Point, carrying the registered time in ms; with no position, both
    // coordinates are null.
    it.from = Point(time * 1000, position?.latitude, position?.longitude)
    it.to = it.from
    it.text = text
    // An unknown trigger leaves triggerType null.
    it.triggerType = Event.TriggerType.values().firstOrNull { type -> type.value == trigger }
}

/** The fuel used in an interval, one event per fuel sensor. */
fun List<FuelSensorSummary>.toData(): List<Event> = map { summary ->
    Event().also {
        // Produces one event per sensor, with the sensor name as its text.
        it.type = Event.FUEL_CONSUMPTION
        it.text = summary.name
        it.fuelConsumption = litres(summary.consumed)
        it.fuelInitialValue = litres(summary.initial)
        it.fuelFinalValue = litres(summary.final)
    }
}

/**
 * The JvmName keeps this function from clashing with the List extension, which also compiles to
 * toData(List).
 */
@JvmName("fuelSummariesToData")
fun toData(summaries: List<FuelSensorSummary>): List<Event> = summaries.toData()
