/*
 * Ties history event kinds to the integer type codes of the data Event class. fromInt searches the
 * entries in order and returns UNKNOWN, whose code is 0, for any code that no entry carries.
 */
package com.jalberix.wialon.presentation.map.base.entities

import com.jalberix.wialon.data.model.Event

/**
 * The kinds of history event, by the type numbers of data.model.Event.
 */
enum class EventType(val type: Int) {
    TRIP(Event.STATE_TRIP),
    PARKING(Event.STATE_PARKING),
    SPEEDING(Event.STATE_SPEEDING),
    IGNITION(Event.STATE_IGNITION),
    FUELING(Event.STATE_FUELING),
    THEFT(Event.STATE_THEFT),
    FUEL_CONSUMPTION(Event.FUEL_CONSUMPTION),
    REGISTERED_EVENT(Event.STATE_REGISTERED_EVENT),
    TOTAL(Event.STATE_TOTAL),
    UNKNOWN(0);

    companion object {
        fun fromInt(type: Int) = values().firstOrNull { it.type == type } ?: UNKNOWN
    }
}
