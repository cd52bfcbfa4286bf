/*
 * Gives the session's units and groups with their trip states, and the user's monitoring lists and
 * info messages. loadItems must run before the getters have data. ensureLoaded is the guard
 * callers use: it loads only when isLoaded reports nothing loaded. The saved monitoring lists
 * decide which items getUnits and getGroups return by default.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.UserMessage

interface ItemRepository {
    /** Loads the session's units and groups from the server; later changes keep them up to date. */
    fun loadItems()

    fun isLoaded(): Boolean

    /** Loads the items unless this session's are loaded. */
    fun ensureLoaded() {
        if (!isLoaded()) loadItems()
    }

    /** Each unit with its trip state, by name; only those of the user's monitoring list when it has one. */
    fun getUnits(onlyMonitored: Boolean = true): Map<AppUnit, UnitState>

    /** Each group, by name, with its units and their trip states; monitored ones as with units. */
    fun getGroups(onlyMonitored: Boolean = true): Map<Group, Map<AppUnit, UnitState>>

    /** The ids of the units (or groups) in the user's monitoring list; empty: all are shown. */
    fun getMonitoringList(isUnits: Boolean): List<Long>

    /** Keeps the user's monitoring list of units (or groups) on the server. */
    fun saveMonitoringList(isUnits: Boolean, ids: List<Long>)

    /** The user's info messages, newest first. */
    fun getUserMessages(): List<UserMessage>

    fun markUserMessageRead(id: Int)
}
