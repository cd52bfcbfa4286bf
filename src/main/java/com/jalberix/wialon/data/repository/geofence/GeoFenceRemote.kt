/*
 * Declares the server calls behind the geofence repository: reading geofences and groups with or
 * without points, writing, copying and deleting them, redrawing the zones layer, and matching
 * positions against geofences. Every call takes the session id as sid. Resource ids and geofence
 * ids always travel together, because a geofence is known only within its resource.
 */
package com.jalberix.wialon.data.repository.geofence

import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ZoneData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

interface GeoFenceRemote {
    /**
     * Removes the geofence zoneId from the resource resId.
     */
    fun deleteGeoFence(resId: Long, zoneId: Long, sid: String)

    /** The geofences and geofence groups of the user's resources. */
    fun subscribeToGeoFences(resourceId: Long, sid: String): Pair<List<GeoFenceData>, List<GeoFencesGroupData>>

    /** Draws the zones layer anew with the geofences of mapZones (resource id to geofence ids). */
    fun updateGeoFencesLayers(resourceId: Long, mapZones: HashMap<Long, List<Long>>, zonesFlags: Int, sid: String)

    /** Writes the groups' members. */
    fun updateGroupsForGeofence(groups: List<GeoFencesGroupData>, geofenceId: Long, resourceId: Long, sid: String)

    /**
     * Each write returns the resulting geofence in list form, which the repository turns into a
     * domain entity.
     */
    fun updateGeoFence(geoFence: GeoFenceDetailsData, sid: String): GeoFenceData

    fun createGeoFence(geoFence: GeoFenceDetailsData, sid: String): GeoFenceData

    fun copyGeoFence(geoFence: GeoFenceDetailsData, sid: String): GeoFenceData

    /** One geofence with its points. */
    fun getGeoFenceDetails(itemId: Long, zoneId: Long, sid: String): GeoFenceDetailsData

    /** Many geofences (resource id to geofences), without points. */
    fun getGeoFenceDetails(maps: Map<Long, List<GeoFenceDetailsData>>, sid: String): List<GeoFenceDetailsData>

    /** For each position, the geofences of zoneIds (resource id to geofence ids) that hold it. */
    fun getGeoFencesByPoints(sid: String, zoneIds: JsonObject, list: List<PositionData>): List<ZoneData>
}
