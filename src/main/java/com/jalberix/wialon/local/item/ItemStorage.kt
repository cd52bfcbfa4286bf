/*
 * Holds the last loaded snapshot of units, commands, groups and trip states, which save replaces.
 * Readers get the lists as last saved. getUnitsWithGroups builds its group rows on each call from
 * the current lists. Example: a group with unitIds [1, 2] where only unit 1 is loaded gives one
 * row for unit 1; with neither unit loaded it gives one row with a null unit.
 */
package com.jalberix.wialon.local.item

import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.FullUnitWithGroup
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.unitstate.UnitStateEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The session's units, their positions, commands and trip states, and groups, kept in memory.
 */
@Singleton
class ItemStorage @Inject constructor() {

    @Volatile var units: List<UnitWithPosition> = emptyList()
        private set
    @Volatile var commands: List<CommandEntity> = emptyList()
        private set
    @Volatile var groups: List<GroupEntity> = emptyList()
        private set
    @Volatile var states: List<UnitStateEntity> = emptyList()
        private set

    /**
     * Each field is replaced in turn; nothing is merged with the earlier lists.
     */
    fun save(units: List<UnitWithPosition>, commands: List<CommandEntity>, groups: List<GroupEntity>, states: List<UnitStateEntity>) {
        this.units = units
        this.commands = commands
        this.groups = groups
        this.states = states
    }

    /** One row for each unit of each group; a group without units gives a row without a unit. */
    fun getUnitsWithGroups(): List<FullUnitWithGroup> = groups.flatMap { group ->
        units.filter { it.unit.id in group.unitIds }.map { FullUnitWithGroup(it.unit, it.position, group) }
            .ifEmpty { listOf(FullUnitWithGroup(null, null, group)) }
    }
}
