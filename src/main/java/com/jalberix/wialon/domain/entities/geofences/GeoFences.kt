/*
 * A geofence comes in three shapes: a list entry with optional bounds and centre, a group that
 * holds only geofence ids, and full details for one geofence. Details take their identity and
 * style through the constructor, while points and type are assigned afterwards; icon, wParam and
 * groupsForThisGeofence are also mutable.
 */
package com.jalberix.wialon.domain.entities.geofences

/**
 * A geofence of a resource; type 1 is a line, 2 a polygon, 3 a circle. Whether the user shows it
 * on the map, and its bounds and centre when known (x is the longitude, y the latitude).
 */
class GeoFenceDomainEntity(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val type: Int?,
    val icon: String?,
    val isVisible: Boolean = false,
    val minX: Double? = null,
    val minY: Double? = null,
    val maxX: Double? = null,
    val maxY: Double? = null,
    val centerX: Double? = null,
    val centerY: Double? = null
)

/** A geofence group of a resource with the ids of its geofences. */
data class GeoFencesGroup(
    val geoFencesGroupId: Long,
    val name: String,
    var geoFences: List<Long>?,
    val resourceId: Long
)

/**
 * A geofence's details: its colour, zoom range (1..19), w (a circle's radius), area and perimeter
 * in the resource's measure (0 and 3 are metric), type and points.
 */
class GeoFenceDetails(
    val resourceId: Long,
    val geoFenceId: Long,
    val name: String,
    val color: Int?,
    var icon: String?,
    val minVisibleZoom: Int?,
    val maxVisibleZoom: Int?,
    var wParam: Long?,
    val description: String?,
    var groupsForThisGeofence: List<GeoFencesGroup>?,
    val area: Double? = null,
    val perimeter: Double? = null,
    val measure: Int = 0
) {
    /**
     * Starts empty, so details read before their points are assigned show no outline.
     */
    var points: List<GeoFencePoint> = emptyList()
    /**
     * Starts null until assigned, separately from any type on the list entry.
     */
    var type: Int? = null
}

/** x is the longitude, y the latitude; radius counts for a circle. */
data class GeoFencePoint(val x: Double, val y: Double, val radius: Long)
