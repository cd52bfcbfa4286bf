package com.jalberix.wialon.domain.entities

/**
 * A unit's event: a history event (trip, stop, fuel, speeding, ignition, registered event; type is
 * a data Event's STATE_*) or a current value (formattedValueName, value). Durations in seconds.
 */
data class UnitEvent(
    val id: Long = 0,
    val from: Point? = null,
    val to: Point? = null,
    val formattedValueName: String? = null,
    val value: String? = null,
    val formattedValue: String? = null,
    val customValueName: String? = null,
    val avgSpeedWithMetrics: String? = null,
    val distanceWithMetrics: String? = null,
    val maxSpeed: String? = null,
    val distance: Double? = null,
    val type: Int = 1,
    val duration: Long = 0,
    val tripTime: Long = 0,
    val parkingTime: Long = 0,
    val track: List<Position> = emptyList(),
    val timeDiff: Long = 0,
    val latDiff: Double? = null,
    val lonDiff: Double? = null,
    val startedThisDay: Boolean = true,
    val finishedThisDay: Boolean = true,
    val childEventList: List<UnitEvent?> = emptyList(),
    val ignitionDuration: Long? = null,
    val sensorId: Long? = null,
    val noTripsFurther: Boolean = false,
    val firstAfterNothing: Boolean = false,
    val fuelCalibration: String? = null,
    val infotext: String? = null,
    val zoneType: Int? = null,
    val limit: Int? = null,
    val limitSpeed: String = "",
    val limitWithMetrics: String? = null,
    val fuelConsumption: String? = null,
    val fuelInitialValueLevel: String? = null,
    val fuelFinalValueLevel: String? = null,
    val position: Point? = null
)
