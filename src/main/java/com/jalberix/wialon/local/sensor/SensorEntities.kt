/*
 * Stored rows of a unit's sensors and profile fields, each tied to its unit by unitId.
 */
package com.jalberix.wialon.local.sensor

data class SensorEntity(
    val unitId: Long,
    val sensorId: Long,
    val name: String,
    val type: String,
    val description: String,
    val metrics: String,
    val sensorFlags: Int,
    val parameter: String,
    val configuration: String
)

data class ProfileFieldEntity(val unitId: Long, val fieldId: Long, val name: String, val value: String)
