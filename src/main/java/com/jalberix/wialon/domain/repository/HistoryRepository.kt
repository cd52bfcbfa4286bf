/*
 * Gives a unit's events of one day through the single call getDayEvents, which the history view
 * reads.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.UnitEvent

interface HistoryRepository {
    /**
     * The unit's history of the day [dayFrom, dayTo) (s): the day's total (STATE_TOTAL, with the
     * day's track) when the unit sent messages that day, then its events by start time; a trip holds
     * the speedings inside it and the fuel it used.
     */
    fun getDayEvents(unitId: Long, dayFrom: Long, dayTo: Long): List<UnitEvent>
}
