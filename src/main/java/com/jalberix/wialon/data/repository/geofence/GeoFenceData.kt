package com.jalberix.wialon.data.repository.geofence

/** A geofence of a resource. */
data class GeoFenceData(
    val geoFenceId: Long,
    val resourceId: Long,
    val name: String,
    val icon: String,
    val description: String,
    val type: Int
)

/** A geofence group of a resource with its member geofences. */
data class GeoFencesGroupData(
    val geoFencesGroupId: Long,
    val name: String,
    val description: String?,
    val geoFences: List<Long>?,
    val resourceId: Long = 0
)
