/*
 * Builds the domain view of a watched unit, its current values and its track from server calls
 * under the open session. Data errors become domain ones. Watching hands the session's full data
 * from one unit to another. It then merges in drivers and trailers and converts with the server
 * time and the user's measure system. Last, it marks whether commands and report templates are
 * available.
 */
package com.jalberix.wialon.data.repository.events

import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.drivers.DriversRemote
import com.jalberix.wialon.data.repository.item.toDomain
import com.jalberix.wialon.data.repository.session.SessionRepositoryImpl
import com.jalberix.wialon.data.toDomainErrors
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.EventsRepository
import javax.inject.Inject

class EventsRepositoryImpl @Inject constructor(
    private val eventsRemote: EventsRemote,
    private val driversRemote: DriversRemote,
    private val sessionRepository: SessionRepositoryImpl
) : EventsRepository {

    override fun watchUnit(addUnit: Long, removeUnit: Long?): AppUnit = toDomainErrors {
        // Throws NullPointerException when no session is open.
        val session = sessionRepository.session!!
        val unitData = eventsRemote.updateUnitDataFlagsEvents(addUnit, removeUnit, session.sessionId)[ItemType.AVL_UNIT]
            .orEmpty().filterIsInstance<UnitData>().first()
        val (drivers, trailers) = driversRemote.getDriversAndTrailers(addUnit, session.sessionId)
        val serverTime = sessionRepository.getServerTimeWithZone().let { ServerTime(it.time, it.timeZone) }
        // copy keeps the update's other fields and merges in the drivers and trailers fetched
        // separately.
        unitData.copy(drivers = drivers, trailers = trailers)
            .toDomain(session.sessionId, session.userData.measureSystem, serverTime, true, true).apply {
                // True only when the update listed commands; a null list counts as none.
                hasCommands = !unitData.commands.isNullOrEmpty()
                hasReportTemplates = sessionRepository.hasService("reporttemplates")
            }
    }

    override fun getUnitEvents(unitId: Long): List<UnitEvent> = toDomainErrors {
        val session = sessionRepository.session!!
        // Always asks with diffOnly set to false and with the session user's measure system.
        eventsRemote.getEvents(unitId, session.sessionId, session.userData.measureSystem, false).toDomain()
    }

    override fun getTrack(unitId: Long, timeFrom: Long, timeTo: Long): List<Position> = toDomainErrors {
        eventsRemote.getPacketMessages(unitId, sessionRepository.session!!.sessionId, timeFrom, timeTo)
            .map { Position(it.y ?: 0.0, it.x ?: 0.0, time = (it.timeMs ?: 0) / 1000) }
    }
}
