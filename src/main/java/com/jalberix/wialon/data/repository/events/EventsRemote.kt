/*
 * Server calls that watch a unit, read its current values and fetch its track, each under the
 * session id. Results come as data-layer models: units and groups by item type, unit value records
 * and track points.
 */
package com.jalberix.wialon.data.repository.events

import com.jalberix.wialon.data.model.UnitEventModel
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.wialon.ItemType

interface EventsRemote {
    /**
     * Adds addUnit to the session with its full data and takes that data off removeUnit; the
     * updated units (UnitData) and groups (GroupData) by their type.
     */
    fun updateUnitDataFlagsEvents(addUnit: Long, removeUnit: Long?, sid: String): Map<ItemType, List<Any>>

    /** The unit's current sensor, ignition and fuel level values. */
    fun getEvents(unitId: Long, sid: String, userMeasure: Int, diffOnly: Boolean): List<UnitEventModel>

    /** The unit's track points in the interval (s). */
    fun getPacketMessages(itemId: Long, sid: String, timeFrom: Long, timeTo: Long): List<Point>
}
