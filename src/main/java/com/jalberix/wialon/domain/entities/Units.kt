/*
 * Domain models of units and what belongs to them: sensors, parameters, profile fields, groups,
 * video timelines, track points and the current trip state. They are plain holders, and only Point
 * computes anything. AppUnit's hasCommands and hasReportTemplates are vars that start false and
 * are set outside the constructor; VideoTimelineDomain.timeZone likewise starts null. Point keeps
 * its time in milliseconds, while AppUnit's messageTime and the video timelines count seconds.
 */
package com.jalberix.wialon.domain.entities

import java.util.TimeZone

/**
 * A unit: iconUrl carries the session; measure is the user's measure system; messageTime its last
 * message's time in seconds.
 */
class AppUnit(
    val id: Long,
    val uid: String?,
    val name: String,
    val hardware: Long?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val measure: Int,
    val position: Position?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val gprsCounter: Long?,
    val sensors: List<Sensor>?,
    val profileFields: List<ProfileField>?,
    val drivers: List<Pair<String, String>>?,
    val trailers: List<Pair<String, String>>?,
    val parameters: List<Parameter>?,
    val customFields: Map<Long, Pair<String, String>>?,
    val adminFields: Map<Long, Pair<String, String>>?,
    val imageRotation: Int?,
    val showDirection: Boolean,
    val serverTime: ServerTime,
    val unitConnectionStatus: Int?,
    val messageTime: Long?,
    val videoChannelMask: Int?,
    val videoChannelMaskUser: Int?,
    val videoTimelineDomain: VideoTimelineDomain?,
    /** The cameras the user set up: id, flags, name. */
    val videoCameras: List<Triple<Int, Int, String>>? = null
) {
    /** Whether the unit takes commands, and whether the user has report templates for it. */
    var hasCommands = false
    var hasReportTemplates = false
}

class SimpleUnit(val id: Long, val name: String, val iconUrl: String)

/**
 * A group lists its units by id only; hasCommands and hasReportTemplates default to false, like
 * AppUnit's flags.
 */
data class Group(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val unitIds: List<Long>,
    val hasCommands: Boolean = false,
    val hasReportTemplates: Boolean = false
)

class Parameter(val name: String, val value: String, val time: Long)

class ProfileField(val id: Int, val name: String, val value: String)

class Resource(val id: Long)

class Sensor(
    val unitId: Long,
    val sensorId: Long,
    val name: String,
    val type: String,
    val description: String,
    val metrics: String,
    val sensorFlags: Int,
    val parameter: String,
    val configuration: Boolean?,
    val pos: Int?,
    val value: String?
)

/** A recorded stretch of video, in seconds. */
class TimelineSegmentDomain(start_time: Long, end_time: Long) {
    /**
     * The snake_case constructor values are re-exposed under camelCase names as given, with no
     * check that startTime precedes endTime.
     */
    val startTime = start_time
    val endTime = end_time
}

/** The recorded stretches of a camera in a window (s); timeZone is the one to show its times in. */
class VideoTimelineDomain(
    update_time: Long,
    start_time: Long,
    end_time: Long,
    timelines: List<TimelineSegmentDomain>
) {
    /**
     * Same pattern as the segment: each constructor value is stored under a camelCase name without
     * checks.
     */
    val updateTime = update_time
    val startTime = start_time
    val endTime = end_time
    val timelineSegments = timelines
    /**
     * Starts null because the constructor takes no zone; it is the one field assigned after
     * construction.
     */
    var timeZone: TimeZone? = null
}

/** A point of a unit's track: time in ms, latitude (y), longitude (x). */
class Point(val timeMs: Long?, val y: Double?, val x: Double?) {
    /**
     * Integer division: a null timeMs counts as 0, and 1999 ms gives 1 s.
     */
    val timeSec get() = (timeMs ?: 0) / 1000
    /**
     * latitude and longitude are aliases of y and x and stay nullable like them.
     */
    val latitude get() = y
    val longitude get() = x
}

/**
 * Only latitude and longitude come through the constructor; altitude, speed and bearing start at
 * zero and are set afterwards.
 */
class Location(val latitude: Double, val longitude: Double) {
    var altitude = 0.0
    var speed = 0f
    var bearing = 0f
}

/**
 * A unit's trip state: from where its current trip or stop began to where it is, its ignition and
 * the trip's figures; state is a data Event's STATE_TRIP or STATE_PARKING.
 */
class UnitState(
    val from: Point?,
    val to: Point?,
    val state: Int?,
    val ignition: Boolean?,
    val maxSpeed: Int?,
    val currSpeed: Int?,
    val avgSpeed: Int?,
    val avgSpeedWithMetrics: String?,
    val distance: Double?,
    val distanceWithMetrics: String?,
    val odometer: Double?,
    val course: Int?,
    val altitude: Double?,
    val serverTime: ServerTime
)

/**
 * A unit or a group, as notifications and reports name their objects.
 */
data class Item(val id: Long, val name: String, val iconUrl: String?, val isGroup: Boolean, val unitsIds: List<Long> = emptyList())
