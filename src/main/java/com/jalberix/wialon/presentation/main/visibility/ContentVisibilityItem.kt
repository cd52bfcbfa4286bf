/*
 * One checkable row for a unit or a group. As a data class, two items are equal when their id,
 * name, icon and unit ids match, and that matters because items key the map that save reads.
 */
package com.jalberix.wialon.presentation.main.visibility

import com.jalberix.wialon.domain.core.NamedItem
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel

/**
 * A unit or a group in a checkable list; unitIds are a group's units, null for a unit.
 */
data class ContentVisibilityItem(val id: Long, override val name: String, val iconUrl: String?, val unitIds: List<Long>?) : NamedItem() {

    constructor(unit: UnitModel) : this(unit.id, unit.name, unit.iconUrl, null)

    constructor(group: GroupModel) : this(group.id, group.name, group.iconUrl, group.unitIds)
}
