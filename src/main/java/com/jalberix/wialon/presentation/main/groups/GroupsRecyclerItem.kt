/*
 * Wraps either a group or a unit as a list item tagged with its view type: 0 for groups and 1 for
 * units. Because the constructor is private, the two factory methods are the only way to build
 * items.
 */
package com.jalberix.wialon.presentation.main.groups

import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.RecyclerItem

class GroupsRecyclerItem<T> private constructor(item: T, type: Int) : RecyclerItem<T>(item, type) {
    companion object {
        const val TYPE_GROUP = 0
        const val TYPE_UNIT = 1

        fun createGroup(group: GroupModel) = GroupsRecyclerItem(group, TYPE_GROUP)

        fun createUnit(unit: UnitModel) = GroupsRecyclerItem(unit, TYPE_UNIT)
    }
}
