/*
 * Keeps the session's units, groups and states in local storage and serves them with session data
 * such as measure system, server time and service access. getUnits and getGroups read only the
 * storage, so they need loadItems to have run for the session. Monitoring lists are stored as user
 * properties on the server and cached in the session. Read info messages are kept in device
 * preferences, keyed by user and message id.
 */
package com.jalberix.wialon.data.repository.item

import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState as DataUnitState
import com.jalberix.wialon.data.repository.session.SessionRepositoryImpl
import com.jalberix.wialon.data.toDomainErrors
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.local.item.ItemStorage
import com.jalberix.wialon.local.item.convertToGroupedUnits
import com.jalberix.wialon.local.item.toCommands
import com.jalberix.wialon.local.item.toData
import com.jalberix.wialon.local.item.toDao
import com.jalberix.wialon.local.item.toEntity
import com.jalberix.wialon.local.item.toGroupEntityList
import com.jalberix.wialon.local.item.toUnitWithPositionList
import android.content.Context
import com.google.gson.Gson
import com.jalberix.wialon.domain.entities.UserMessage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The session's units and groups. Once loaded, the server's changes are asked for every second
 * while the session lasts; a change reloads them and is announced with Event.UNIT_UPDATE, a change of
 * the resources also with Event.RESOURCE_UPDATE.
 */
@Singleton
class ItemRepositoryImpl @Inject constructor(
    private val itemRemote: ItemRemote,
    private val storage: ItemStorage,
    private val sessionRepository: SessionRepositoryImpl,
    private val eventObservable: EventObservable,
    context: Context
) : ItemRepository {

    /** The ids of the info messages read, kept on the device. */
    private val readMessages = context.getSharedPreferences("read_messages", Context.MODE_PRIVATE)

    /** The session whose items are stored. */
    private var loadedSessionId: String? = null

    /**
     * Fetches states only for the units just received, then replaces the stored data.
     */
    override fun loadItems(): Unit = toDomainErrors {
        val sid = sid()
        val items = itemRemote.getItems(sid)
        val states = itemRemote.getUnitsState(items.units.map { it.id }, sid)
        storage.save(items.units.toUnitWithPositionList(), items.units.toCommands(), items.groups.toGroupEntityList(), states.toDao())
        // loadedSessionId is set before watch starts, so the reload the loop itself calls sees the
        // same session and starts no second loop.
        if (loadedSessionId != sid) {
            loadedSessionId = sid
            watch(sid)
        }
    }

    /**
     * False before any load, and after the session changes or ends.
     */
    override fun isLoaded() = loadedSessionId != null && loadedSessionId == sessionRepository.session?.sessionId

    /**
     * The loop ends only when the session changes or closes, checked before each one-second wait.
     * A poll or reload that throws is dropped and retried a second later.
     */
    private fun watch(sid: String): Job = GlobalScope.launch(Dispatchers.IO) {
        while (sessionRepository.session?.sessionId == sid) {
            delay(1000)
            try {
                if (itemRemote.hasChanges(sid)) {
                    loadItems()
                    eventObservable.notify(Event.UNIT_UPDATE)
                    // resourceChanges belongs to the last hasChanges call, so it is read after
                    // that call.
                    if (itemRemote.resourceChanges.isNotEmpty()) eventObservable.notify(Event.RESOURCE_UPDATE)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * An empty monitoring list means all units. Units are sorted by name before associateWith,
     * which keeps that order in the map, and a unit with no stored state gets an empty one.
     */
    override fun getUnits(onlyMonitored: Boolean): Map<AppUnit, UnitState> {
        val states = storage.states.toData()
        val monitored = if (onlyMonitored) getMonitoringList(true) else emptyList()
        return storage.units.map { it.toData() }.filter { monitored.isEmpty() || it.id in monitored }.toDomain()
            .sortedWith(compareBy(NaturalOrderComparator()) { it.name })
            .associateWith { stateOf(states, it.id) }
    }

    override fun getGroups(onlyMonitored: Boolean): Map<Group, Map<AppUnit, UnitState>> {
        val states = storage.states.toData()
        val monitored = if (onlyMonitored) getMonitoringList(false) else emptyList()
        // Groups are filtered on their own ids, taken from the keys of the stored group map.
        return convertToGroupedUnits(storage.getUnitsWithGroups()).entries
            .filter { monitored.isEmpty() || it.key.id in monitored }
            .sortedWith(compareBy(NaturalOrderComparator()) { it.key.name })
            .associate { (group, units) ->
                val domainUnits = units.toDomain()
                // A group has commands when any of its units does. Report templates depend only on
                // the session's reports service.
                group.toDomain(sid()).copy(
                    hasCommands = domainUnits.any { it.hasCommands },
                    hasReportTemplates = sessionRepository.hasService(REPORTS)
                ) to domainUnits.associateWith { stateOf(states, it.id) }
            }
    }

    /** The lists keep [0] (or {0: [0]}) for "none chosen", which shows all. */
    override fun getMonitoringList(isUnits: Boolean): List<Long> = sessionRepository.session!!.userData.property.let {
        // The 0 entries are dropped, so "none chosen" comes back as an empty list.
        if (isUnits) it?.mobileMonitoringUnitIds.orEmpty() else it?.mobileMonitoringGroupIds?.keys.orEmpty().toList()
    }.filter { it != 0L }

    /**
     * Does nothing without user properties. Groups are stored as group id to that group's unit ids
     * from storage, and ids not in storage are dropped. Example: [3, 7] with only group 3 stored,
     * holding units 10 and 11, stores {"3":[10,11]}. The server is written before the cached
     * property, so a write that throws leaves the cache unchanged.
     */
    override fun saveMonitoringList(isUnits: Boolean, ids: List<Long>) = toDomainErrors {
        val session = sessionRepository.session!!
        val property = session.userData.property ?: return@toDomainErrors
        val groups = storage.groups.filter { it.id in ids }.associate { it.id to it.unitIds }
        val value = Gson().toJson(if (isUnits) ids else groups)
        itemRemote.updateUserProperty(session.userData.id, if (isUnits) "m_monu" else "m_mongr", value, session.sessionId)
        if (isUnits) property.mobileMonitoringUnitIds = ids else property.mobileMonitoringGroupIds = groups
    }

    private fun List<UnitData>.toDomain(): List<AppUnit> {
        val sid = sid()
        val measure = measure()
        val serverTime = serverTime()
        // Computed once for the whole list, not per unit.
        val withCommands = storage.commands.map { it.unitId }.toSet()
        val hasReportTemplates = sessionRepository.hasService(REPORTS)
        return map { unitData ->
            unitData.toDomain(sid, measure, serverTime, true, true).also { unit ->
                unit.hasCommands = unit.id in withCommands
                unit.hasReportTemplates = hasReportTemplates
            }
        }
    }

    /** A unit the server gave no state for has an empty one. */
    private fun stateOf(states: Map<Long, DataUnitState>, unitId: Long) =
        (states[unitId] ?: DataUnitState(null, null, unitId, null, null, null, null, null, null, null, null, null, null, null))
            .toDomain(serverTime())

    private fun sid() = sessionRepository.session!!.sessionId

    private fun measure() = sessionRepository.session!!.userData.measureSystem

    private fun serverTime() = sessionRepository.getServerTimeWithZone().let { ServerTime(it.time, it.timeZone) }

    companion object {
        private const val REPORTS = "reporttemplates"
    }

    override fun getUserMessages(): List<UserMessage> = toDomainErrors {
        val session = sessionRepository.session!!
        itemRemote.getUserMessages(session.userData.id, session.sessionId).filter { it.id != null }.map {
            // Messages without an id are dropped. The read flag comes from the key
            // userId:messageId and is false when absent.
            UserMessage(it.id!!, it.jsonH, it.jsonD?.body ?: "", it.creationTime, readMessages.getBoolean("${session.userData.id}:${it.id}", false))
        }.sortedByDescending { it.time }
    }

    /**
     * Uses the same key as getUserMessages; apply writes the preference in the background.
     */
    override fun markUserMessageRead(id: Int) =
        readMessages.edit().putBoolean("${sessionRepository.session!!.userData.id}:$id", true).apply()
}
