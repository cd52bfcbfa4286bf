/*
 * Mutable holder for one history event, filled field by field. Which fields are set depends on
 * type, which holds one of the companion constants. Most fields are nullable. The WithMetrics
 * strings carry formatted text beside their raw numbers: maxSpeed and maxSpeedWithMetrics,
 * distance and distanceWithMetrics, limit and limitWithMetrics.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.Point

/**
 * One event of a unit's history: a trip, a stop, a fuel filling or theft, a speeding, an ignition
 * or a registered event. Times in ms, distances in km, speeds in the user's units.
 */
class Event {
    var id: Long = 0
    /**
     * Holds one of the companion constants, from 1 to 9, or null when not set.
     */
    var type: Int? = null
    var from: Point? = null
    var to: Point? = null
    var formattedValue: String? = null
    var avgSpeedWithMetrics: String? = null
    var distanceWithMetrics: String? = null
    var maxSpeed: Int? = null
    var maxSpeedWithMetrics: String? = null
    var distance: Double? = null
    /** The track as an encoded polyline. */
    var track: String? = null
    /** When (s) the event happened at its point latDiff/lonDiff: a fuel jump, a speeding's top speed. */
    var timeDiff: Long? = null
    var latDiff: Double? = null
    var lonDiff: Double? = null
    /**
     * Both day flags default to true, so an event counts as within the day unless it is marked
     * otherwise.
     */
    var startedThisDay: Boolean = true
    var finishedThisDay: Boolean = true
    /**
     * The list itself may be null, and so may any of its entries.
     */
    var childEvents: List<Event?>? = null
    var ignitionDuration: Long? = null
    var sensorId: Long? = null
    var noTripsFurther: Boolean = false
    var firstAfterNothing: Boolean = false
    var ignitionTotals: String? = null
    var text: String? = null
    /**
     * Compare by the enum, or by value, which holds 0 for IN and 1 for OUT.
     */
    var triggerType: TriggerType? = null
    var limit: Int? = null
    var limitWithMetrics: String? = null
    var fuelConsumption: String? = null
    var fuelInitialValue: String? = null
    var fuelFinalValue: String? = null

    /** How a registered event came: by entering or leaving a geofence. */
    enum class TriggerType(val value: Int) { IN(0), OUT(1) }

    /**
     * STATE_ values and FUEL_CONSUMPTION share one number space, so a type value names exactly one
     * kind.
     */
    companion object {
        const val STATE_TRIP = 1
        const val STATE_PARKING = 2
        const val STATE_SPEEDING = 3
        const val STATE_IGNITION = 4
        const val STATE_FUELING = 5
        const val STATE_THEFT = 6
        const val FUEL_CONSUMPTION = 7
        const val STATE_REGISTERED_EVENT = 8
        const val STATE_TOTAL = 9
    }
}
