/*
 * Plain data-layer models for message parameters, video timelines, user notifications, groups,
 * commands, profile fields, sensors, locations and current unit values. None of them holds logic.
 * The data classes get value equality and copy; the plain classes compare by identity.
 */
package com.jalberix.wialon.data.model

/** A message parameter, its value as JSON text and the time (s) it came. */
data class ParameterData(val name: String, val value: String, val at: Long)

/**
 * Mutable with zero defaults, so an instance can be made empty and filled later.
 */
class Timeline {
    var start_time: Long = 0
    var end_time: Long = 0
}

/**
 * Holds the overall bounds and update time of a list of recorded intervals.
 */
class VideoTimelineModel(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelines: List<Timeline>
)

/**
 * The text body of a notification, held as UserNotificationModel.jsonD.
 */
class MessageContents(val body: String)

/** An info message for the user. */
data class UserNotificationModel(
    val id: Int?,
    val creationTime: Long,
    val jsonD: MessageContents?,
    val jsonH: String,
    val musicFile: String,
    val isRead: Boolean = false,
    val isSelected: Boolean = false
)

/**
 * unitIds lists the group's member units by id.
 */
data class GroupData(val id: Long, val name: String, val iconUrl: String, val unitIds: List<Long>)

data class CommandData(
    val id: Long,
    val name: String,
    val commandType: String,
    val params: String,
    val accessLevel: Long,
    val connectionType: String
)

/**
 * Tied to its unit by unitId, so a flat list can be filtered by unit.
 */
data class ProfileFieldData(val unitId: Long, val id: Int, val name: String, val value: String)

/**
 * configuration is the sensor's configuration as JSON text; value its current value, when known.
 */
data class SensorData(
    val unitId: Long,
    val sensorId: Long,
    val name: String,
    val type: String,
    val description: String,
    val metrics: String,
    val sensorFlags: Int,
    val parameter: String,
    val configuration: String,
    val lastMessage: Long?,
    val value: String? = null
)

/**
 * Coordinates and altitude are Doubles, while speed and bearing are Floats.
 */
class LocationData(val latitude: Double, val longitude: Double, val altitude: Double, val speed: Float, val bearing: Float)

/**
 * A current value of a unit: its sensor, ignition or fuel level.
 */
class UnitEventModel(val id: Long, val name: String, val value: String?, val formattedValue: String?, val customValue: String?)
