/*
 * A unit's stored trip state, keyed by unitId, with from_ and to_ points, and with speeds and
 * distance both as numbers and as text with their units.
 */
package com.jalberix.wialon.local.unitstate

data class UnitStateEntity(
    val unitId: Long,
    val from_t: Long?,
    val from_x: Double?,
    val from_y: Double?,
    val to_t: Long?,
    val to_x: Double?,
    val to_y: Double?,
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
    val altitude: Double?
)
