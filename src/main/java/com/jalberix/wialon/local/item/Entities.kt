/*
 * Plain rows that ItemStorage keeps in memory; positions and groups refer to units only by id,
 * through unitId and unitIds.
 */
package com.jalberix.wialon.local.item

import com.jalberix.wialon.remote.model.Property

/** Stored rows of units, their positions and groups. */
data class UnitEntity(
    val id: Long,
    val uid: String?,
    val name: String?,
    val hardware: Long?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String?,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val property: Property?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val unitConnectionStatus: Int?,
    val gprsCounter: Long?,
    val messageTime: Long? = null
)

/**
 * Joined to its unit through unitId.
 */
data class PositionEntity(
    val unitId: Long,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Int,
    val course: Int,
    val satellitesCount: Int,
    val time: Long,
    val flag: Long?
)

/**
 * unitIds lists the members that ItemStorage.getUnitsWithGroups matches against the loaded units'
 * ids.
 */
data class GroupEntity(val id: Long, val name: String, val iconUrl: String, val unitIds: List<Long>)
