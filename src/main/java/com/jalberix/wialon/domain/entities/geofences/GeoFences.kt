package com.jalberix.wialon.domain.entities.geofences

/** A geofence of a resource; type 1 is a line, 2 a polygon, 3 a circle. */
class GeoFenceDomainEntity(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val type: Int?,
    val icon: String?
)

/** A geofence group of a resource with the ids of its geofences. */
data class GeoFencesGroup(
    val geoFencesGroupId: Long,
    val name: String,
    var geoFences: List<Long>?,
    val resourceId: Long
)
