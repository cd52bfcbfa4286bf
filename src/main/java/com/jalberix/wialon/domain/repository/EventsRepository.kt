/*
 * Reads live unit data: which unit is followed, its current values, and its track between two
 * times.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * Backs WatchUnit, GetUnitEvents and GetUnitTrack, which pass their params to these calls
 * unchanged.
 */
interface EventsRepository {
    /**
     * Follows addUnit with all its data (sensors, parameters, fields, drivers, trailers) instead
     * of removeUnit; addUnit as it is now.
     */
    fun watchUnit(addUnit: Long, removeUnit: Long?): AppUnit

    /** The unit's current values, by sensor id. */
    fun getUnitEvents(unitId: Long): List<UnitEvent>

    /** The unit's positions between the times (s). */
    fun getTrack(unitId: Long, timeFrom: Long, timeTo: Long): List<Position>
}
