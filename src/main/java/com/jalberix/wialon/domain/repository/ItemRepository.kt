package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState

interface ItemRepository {
    /** Loads the session's units and groups from the server; later changes keep them up to date. */
    fun loadItems()

    fun isLoaded(): Boolean

    /** Each unit with its trip state, by name. */
    fun getUnits(): Map<AppUnit, UnitState>

    /** Each group, by name, with its units and their trip states. */
    fun getGroups(): Map<Group, Map<AppUnit, UnitState>>
}
