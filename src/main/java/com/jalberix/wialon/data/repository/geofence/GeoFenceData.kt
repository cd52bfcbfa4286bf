package com.jalberix.wialon.data.repository.geofence

/** A geofence of a resource, with its bounds and centre when known (x: longitude, y: latitude). */
data class GeoFenceData(
    val geoFenceId: Long,
    val resourceId: Long,
    val name: String,
    val icon: String,
    val description: String,
    val type: Int,
    val minX: Double? = null,
    val minY: Double? = null,
    val maxX: Double? = null,
    val maxY: Double? = null,
    val centerX: Double? = null,
    val centerY: Double? = null
)

/** A geofence group of a resource with its member geofences. */
data class GeoFencesGroupData(
    val geoFencesGroupId: Long,
    val name: String,
    val description: String?,
    val geoFences: List<Long>?,
    val resourceId: Long = 0
)
