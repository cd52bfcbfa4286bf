/*
 * Position of a unit from its last message, and a place paired with the geofences that hold it.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

/**
 * flag is the only nullable field; all others are always present.
 */
data class PositionData(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Int,
    val course: Int,
    val satellitesCount: Int,
    val time: Long,
    val flag: Long?
)

/** A place and the geofences that hold it. */
class ZoneData(val latitude: Double, val longitude: Double, val geoFences: List<GeoFenceDetailsData>)
