/*
 * Data-layer unit records: a unit's full state as an immutable data class, mutable driver and
 * trailer holders, a track point and a trip state. Nearly every field is nullable because an
 * update may bring only some of them. copy merges in data fetched separately, such as drivers and
 * trailers. Track points with no coordinate are read as 0.0.
 */
package com.jalberix.wialon.data.model.item

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.remote.model.Property

/**
 * A unit as the data layer keeps it; messageTime is its last message's time in seconds, and
 * unitConnectionStatus 1 when it is connected.
 */
data class UnitData(
    val id: Long,
    val uid: String?,
    val name: String?,
    val hardware: Long?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String?,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val position: PositionData?,
    val property: Property?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val gprsCounter: Long?,
    val sensor: List<SensorData>?,
    val profileFields: List<ProfileFieldData>?,
    val drivers: List<Driver>?,
    val trailers: List<Trailer>?,
    val customFields: Map<Long, Pair<String, String>>?,
    val adminFields: Map<Long, Pair<String, String>>?,
    val parameters: List<ParameterData>?,
    val unitConnectionStatus: Int?,
    val commands: List<CommandData>? = null,
    val messageTime: Long? = null
)

/**
 * Mutable with null defaults and a no-argument constructor. Its id is a String, unlike the Long
 * ids of units.
 */
class Driver {
    var id: String? = null
    var name: String? = null
    var phone: String? = null
}

/**
 * Same shape as Driver without the phone.
 */
class Trailer {
    var id: String? = null
    var name: String? = null
}

/** A point of a track: time in ms, latitude (y) and longitude (x). */
class Point(val timeMs: Long?, val y: Double?, val x: Double?)

/**
 * A unit's trip state: where its current trip or stop began (from) and where it is (to), its
 * ignition, and the trip's figures.
 */
data class UnitState(
    val from: Point?,
    val to: Point?,
    val id: Long,
    val ignition: Boolean?,
    val state: Int?,
    val maxSpeed: Int?,
    val currSpeed: Int?,
    val avgSpeed: Int?,
    val avgSpeedWithMetrics: String?,
    val distance: Double?,
    val distanceWithMetrics: String?,
    val odometer: Double?,
    val course: Int?,
    val altitude: Double?
)
