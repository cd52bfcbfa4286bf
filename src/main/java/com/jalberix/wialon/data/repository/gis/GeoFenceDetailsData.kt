/*
 * Holds a geofence in the form the remote calls take and return. The shape fields stay mutable so
 * that callers can fill them in after construction.
 */
package com.jalberix.wialon.data.repository.gis

/**
 * A geofence's shape and look: colour (ARGB), area and perimeter in the resource's measure, the
 * zoom range it shows in, its type (1 line, 2 polygon, 3 circle), w (line width or radius), flags
 * and points.
 */
class GeoFenceDetailsData(
    val resourceId: Long,
    val geoFenceId: Long,
    val name: String = "",
    val color: Int? = null,
    val area: Double? = null,
    val minVisibleZoom: Int? = null,
    val maxVisibleZoom: Int? = null,
    val perimeter: Double? = null,
    val description: String? = null
) {
    /**
     * Null until set; GeoFenceRepositoryImpl writes 3 for a circle.
     */
    var type: Int? = null
    var wParam: Long? = null
    var flags: Int? = null
    /**
     * Empty unless filled in; details read for many geofences come without points.
     */
    var points: List<GeoFencePointData> = emptyList()
}

/** x is the longitude, y the latitude; radius counts for a circle. */
class GeoFencePointData(val x: Double, val y: Double, val radius: Long)
