/*
 * Joins stored rows: a unit with its position if it has one, and a unit with one of its groups.
 */
package com.jalberix.wialon.local.composite

import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity

data class UnitWithPosition(val unit: UnitEntity, val position: PositionEntity?)

/** A unit of a group, one row per unit and group. */
data class FullUnitWithGroup(val unit: UnitEntity?, val position: PositionEntity?, val group: GroupEntity?)
