/*
 * Converts remote event and position lists into data models, one output per input and in the same
 * order.
 */
package com.jalberix.wialon.remote.events

import com.jalberix.wialon.data.model.UnitEventModel
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.UnitEvent

/**
 * A unit's current values, keyed by their sensor's id; the value is already the shown text.
 */
object EventsParser {
    /**
     * A key that is not a number gets id 0 but is still kept as the text key, and the value fills
     * both value slots.
     */
    fun parse(events: List<UnitEvent>): List<UnitEventModel> =
        events.map { UnitEventModel(it.key.toLongOrNull() ?: 0, it.key, it.value, it.value, null) }
}

/**
 * Track points; a position's time is in seconds, a point's in ms.
 */
object MessagesParser {
    /**
     * A time of 90 becomes 90000.
     */
    fun parse(positions: List<Position>): List<Point> =
        positions.map { Point(it.time * 1000, it.latitude, it.longitude) }
}
