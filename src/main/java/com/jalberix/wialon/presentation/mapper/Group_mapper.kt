/*
 * Converts domain groups into the models used by the group list and the content-visibility screen,
 * and back. convertToGroupsRecyclerItems builds one GroupModel per group, then fills that model's
 * child list with the group's units, each mapped together with its state. convertToGroups goes the
 * other way, rebuilding Group keys from visibility items and keeping each item's checked flag.
 */
package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityItem
import com.jalberix.wialon.presentation.model.GroupModel

/**
 * toMutableList makes a new list, so adding unit ids through the model does not change the domain
 * group.
 */
fun Group.toPresentation() = GroupModel(
    id,
    name,
    iconUrl,
    unitIds.toMutableList(),
    hasCommands,
    hasReportTemplates
)

fun List<Group>.toPresentation() = map { it.toPresentation() }

fun convertToGroupsRecyclerItems(map: Map<Group, Map<AppUnit, UnitState>>): List<GroupModel> {
    val groupModels = mutableListOf<GroupModel>()
    map.forEach { (group, units) ->
        val groupModel = group.toPresentation()
        groupModels.add(groupModel)
        units.forEach { (unit, unitState) ->
            val unitModel = unit.toPresentation(unitState)
            groupModel.child.add(unitModel)
        }
    }

    return groupModels
}

fun convertToGroups(items: Map<ContentVisibilityItem, Boolean>): Map<Group, Boolean> {
    val groups = mutableMapOf<Group, Boolean>()

    items.forEach { (item, isChecked) ->
        groups[item.toGroup()] = isChecked
    }

    return groups
}

/**
 * Throws a NullPointerException when the item has no unit ids, and the last argument is always
 * false, whatever the item held.
 */
fun ContentVisibilityItem.toGroup() =
    Group(
        id,
        name,
        iconUrl,
        unitIds!!,
        false
    )

fun convertToContentVisibilityItems(groups: List<Group>) = groups.map { ContentVisibilityItem(it.toPresentation()) }
