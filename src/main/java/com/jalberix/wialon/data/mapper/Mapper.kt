package com.jalberix.wialon.data.mapper

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.LocationData
import com.jalberix.wialon.data.model.UnitEventModel
import com.jalberix.wialon.data.repository.command.CommandTemplateData
import com.jalberix.wialon.data.repository.command.FieldData
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.domain.interactor.commands.CommandTemplate
import com.jalberix.wialon.domain.interactor.commands.Field

internal fun CommandTemplateData.toDomain(): CommandTemplate {
    return CommandTemplate(this.type).apply {
        fields.addAll(this@toDomain.fields.map { it.toDomain() })
    }
}

internal fun FieldData.toDomain(): Field {
    return Field(this.label,
        this.type,
        this.title,
        this.defaultValue,
        this.validate,
        this.min,
        this.max,
        this.maxLength,
        this.required,
        this.value)
}

internal fun LocationData.toDomain(): Location {
    return Location(this.latitude, this.longitude).apply {
        altitude = this@toDomain.altitude
        speed = this@toDomain.speed
        bearing = this@toDomain.bearing
    }
}

internal fun Collection<CommandData>.toDomainCommand(): List<Command> {
    return this.map { it.toDomain() }
}

/**
 * A null template yields a Command without a template, and the third argument is always an empty
 * string.
 */
fun CommandData.toDomain(template: CommandTemplateData? = null): Command {
    return Command(this.name,
        this.commandType,
        "",
        this.accessLevel,
        this.params,
        template?.toDomain())
}

/**
 * The source y goes into Point's second argument and x into its third, after the time in
 * milliseconds.
 */
internal fun com.jalberix.wialon.data.model.item.Point.toDomain(): Point {
    return Point(this.timeMs,
        this.y,
        this.x)
}

/**
 * The from and to points are mapped only when present, and the data ServerTime is rebuilt as the
 * domain ServerTime from its time and timeZone.
 */
internal fun com.jalberix.wialon.data.model.item.UnitState.toDomain(serverTime: ServerTime): UnitState {
    return UnitState(this.from?.toDomain(),
        this.to?.toDomain(),
        this.state,
        this.ignition,
        this.maxSpeed,
        this.currSpeed,
        this.avgSpeed,
        this.avgSpeedWithMetrics,
        this.distance,
        this.distanceWithMetrics,
        this.odometer,
        this.course,
        this.altitude,
        com.jalberix.wialon.domain.entities.ServerTime(serverTime.time, serverTime.timeZone))
}

//UnitEventModel to domain
internal fun Collection<UnitEventModel>.toDomain(): List<UnitEvent> {
    return this.map { it.toDomain() }
}

//Speeding events go through the child mapper, all others through the regular one
internal fun Collection<Event>.toDomainSimply(): List<UnitEvent> {
    return this.map { event ->
        when (event.type) {
            // Speeding events get the limit and fuel fields, while parkingTime and tripTime are
            // left to UnitEvent's defaults.
            Event.STATE_SPEEDING -> event.childEventToDomain()
            else -> event.toDomain()
        }
    }
}

/**
 * Combines the number from speed with the second space-separated word of speedWithMetrics, e.g. 80
 * and "45 km/h" give "80 km/h". A string with no space has no index 1, so the catch returns "80 "
 * with no unit, and either input being null gives null.
 */
internal fun addMetricsToSpeed(speed: Int?, speedWithMetrics: String?): String? {
    return if (speed != null && speedWithMetrics != null) {
        try {
            val metrics = speedWithMetrics.split(" ")[1]
            "$speed $metrics"
        } catch (e: Exception) {
            "$speed "
        }
    } else null
}

/**
 * Parking and trip time default to 0, and the unit for maxSpeed is borrowed from
 * avgSpeedWithMetrics.
 */
internal fun Event.toDomain(parkingTime: Long = 0, tripTime: Long = 0, summaryTrack: List<Position>? = null): UnitEvent {
    // Duration is to minus from in milliseconds turned into whole seconds, e.g. 1000 and 61000
    // give 60, and a missing or reversed range gives 0. A null type becomes 1 and a null timeDiff
    // becomes 0.
    return UnitEvent(id = this.id,
        from = this.from?.toDomain(),
        to = this.to?.toDomain(),
        formattedValueName = "",
        value = null,
        formattedValue = this.formattedValue,
        customValueName = null,
        avgSpeedWithMetrics = this.avgSpeedWithMetrics,
        distanceWithMetrics = this.distanceWithMetrics,
        maxSpeed = addMetricsToSpeed(this.maxSpeed, this.avgSpeedWithMetrics),
        distance = this.distance,
        type = this.type ?: 1,
        duration = ((this.to?.timeMs ?: 0) - (this.from?.timeMs ?: 0)).let { if (it > 0) it / 1000 else 0L },
        tripTime = tripTime,
        parkingTime = parkingTime,
        track = summaryTrack ?: parseTrack(this.track),
        timeDiff = this.timeDiff ?: 0,
        latDiff = this.latDiff,
        lonDiff = this.lonDiff,
        startedThisDay = this.startedThisDay,
        finishedThisDay = this.finishedThisDay,
        childEventList = this.childEvents?.childEventsToDomain() ?: emptyList(),
        ignitionDuration = this.ignitionDuration,
        sensorId = this.sensorId,
        noTripsFurther = this.noTripsFurther,
        firstAfterNothing = this.firstAfterNothing,
        fuelCalibration = this.ignitionTotals,
        infotext = this.text,
        zoneType = this.triggerType?.value)
}

/**
 * Null entries stay null in place, so the result lines up index for index with the input.
 */
internal fun Collection<Event?>.childEventsToDomain(): List<UnitEvent?> {
    return this.map { it?.childEventToDomain() }
}

internal fun Event.childEventToDomain(summaryTrack: List<Position>? = null): UnitEvent {
    return UnitEvent(id = this.id,
        from = this.from?.toDomain(),
        to = this.to?.toDomain(),
        formattedValueName = "",
        value = null,
        formattedValue = this.formattedValue,
        customValueName = null,
        avgSpeedWithMetrics = this.avgSpeedWithMetrics,
        distanceWithMetrics = this.distanceWithMetrics,
        maxSpeed = this.maxSpeed?.let { addMetricsToSpeed(this.maxSpeed, this.maxSpeedWithMetrics).toString() }
            ?: "",
        distance = this.distance,
        type = this.type ?: 1,
        duration = ((this.to?.timeMs ?: 0) - (this.from?.timeMs ?: 0)).let { if (it > 0) it / 1000 else 0L },
        track = summaryTrack ?: parseTrack(this.track),
        timeDiff = this.timeDiff ?: 0,
        latDiff = this.latDiff,
        lonDiff = this.lonDiff,
        limit = this.limit,
        limitSpeed = this.maxSpeed?.let {
            // This is how far maxSpeed exceeds limit, e.g. 95 over 60 with "95 km/h" gives "35
            // km/h"; limit must be non-null whenever maxSpeed is, or the !! throws.
            addMetricsToSpeed(it - this.limit!!,
                this.maxSpeedWithMetrics).toString()
        } ?: "",
        startedThisDay = this.startedThisDay,
        finishedThisDay = this.finishedThisDay,
        limitWithMetrics = this.limitWithMetrics,
        fuelConsumption = this.fuelConsumption,
        fuelInitialValueLevel = this.fuelInitialValue,
        fuelFinalValueLevel = this.fuelFinalValue)
}

/**
 * Maps a unit event model to a domain event, all other fields keep their defaults.
 */
internal fun UnitEventModel.toDomain(): UnitEvent {
    // From and to are always null here, since this model carries only identity, name and value
    // fields.
    return UnitEvent(id = this.id,
        from = null,
        to = null,
        formattedValueName = this.name,
        value = this.value,
        formattedValue = this.formattedValue,
        customValueName = this.customValue)
}

// Decodes an encoded polyline, points with a zero coordinate are skipped
internal fun parseTrack(response: String?): List<Position> {
    val result: MutableList<Position> = mutableListOf()
    // Null input yields an empty list.
    if (response == null) {
        return result
    }

    // These are running totals in units of 1e-5 degrees, because each encoded value is a
    // difference from the previous point.
    var lat = 0
    var lng = 0
    val len = response.length
    var shift: Int
    var resultShift: Int
    var char: Int
    var index = 0
    while (index < len) {
        shift = 0
        // The value is read in 5-bit chunks with the least significant first, and a chunk of 31 or
        // more means another follows. The starting 1 and the dec() offsets cancel out, e.g. '?'
        // sums to 0, '@' to 1 and 'A' to 2.
        resultShift = 1
        do {
            char = (response[index++].code - 63).dec()
            resultShift += char shl shift
            shift += 5
        } while (char >= 31)
        // The low bit marks a negative value: odd sums become the bitwise inverse of half, e.g. 1
        // becomes -1, and even sums are halved, e.g. 2 becomes 1.
        lat += (if (resultShift and 1 != 0) (resultShift shr 1).inv() else resultShift shr 1)

        // The longitude difference follows directly after the latitude difference in the same
        // form.
        shift = 0
        resultShift = 1
        do {
            char = (response[index++].code - 63).dec()
            resultShift += char shl shift
            shift += 5
        } while (char >= 31)
        lng += (if (resultShift and 1 != 0) (resultShift shr 1).inv() else resultShift shr 1)

        // Skipped points still added their differences to the totals, so later points decode
        // correctly; e.g. a total of 3850000 becomes 38.5.
        if (lat != 0 && lng != 0) {
            result.add(Position(lat * 1e-5,
                lng * 1e-5))
        }
    }

    return result
}
