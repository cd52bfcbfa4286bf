/*
 * Declares the domain layer's geofence operations: reading the user's geofences with their
 * details, groups and measure, and creating, editing, copying and deleting them on their
 * resources. Most calls take a resource id together with the geofence id, because a geofence is
 * addressed within its resource. getAccess tells which resources allow edits. create, and
 * getGroups or getMeasure without a resource, fall back to the current resource.
 * getGeoFencesByPoints returns one list per point, matched to the points by index, so an empty
 * inner list means no geofence holds that point.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

/**
 * The geofences of the user's resources. New geofences go to the current resource: the first one
 * whose geofences the user may edit.
 */
interface GeoFenceRepository {
    /** By name. */
    fun getGeoFences(): List<GeoFenceDomainEntity>

    /** The resources whose geofences the user may edit (id to true), and whether notifications too. */
    fun getAccess(): Pair<Map<Long, Boolean>, Boolean>

    /** With the resource's measure when withMeasure. */
    fun getDetails(resourceId: Long, geoFenceId: Long, withMeasure: Boolean): GeoFenceDetails

    /** Of the resource, or of the current resource when null. */
    fun getGroups(resourceId: Long?): List<GeoFencesGroup>

    /** Of the resource, or of the current resource when null. */
    fun getMeasure(resourceId: Long?): Int

    /** Shows or hides the geofence on the user's map, kept in the user's settings. */
    fun setVisible(resourceId: Long, geoFenceId: Long, visible: Boolean)

    /** A circle; the groups' member lists hold -1 for it. */
    fun create(name: String, description: String, minVisibility: Int, maxVisibility: Int, color: Int, point: GeoFencePoint,
               groups: List<GeoFencesGroup>?): GeoFenceDomainEntity

    /** With the groups whose members changed. */
    fun update(geoFence: GeoFenceDetails): GeoFenceDomainEntity

    fun updateDescription(resourceId: Long, geoFenceId: Long, description: String)

    /**
     * Addressed like the other calls, by the resource and the geofence within it.
     */
    fun delete(resourceId: Long, geoFenceId: Long)

    /** A copy named with the postfix. */
    fun copy(resourceId: Long, geoFenceId: Long, postfix: String): GeoFenceDomainEntity

    /** For each point, the geofences that hold it. */
    fun getGeoFencesByPoints(geoFences: List<GeoFenceDomainEntity>, points: List<Location>): List<List<GeoFenceDomainEntity>>

    fun resolveAddress(latitude: Double, longitude: Double): String
}
