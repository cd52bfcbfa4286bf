package com.jalberix.wialon.data.repository.geofence

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.data.repository.gis.GeoFencePointData
import com.jalberix.wialon.data.repository.gis.GisRemote
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.session.SessionRepositoryImpl
import com.jalberix.wialon.data.toDomainErrors
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The geofences the user shows on the map are kept in the user's property "znsvlist" as
 * {"resourceId": [geofenceIds]}.
 */
@Singleton
class GeoFenceRepositoryImpl @Inject constructor(
    private val geoFenceRemote: GeoFenceRemote,
    private val gisRemote: GisRemote,
    private val itemRemote: ItemRemote,
    private val sessionRepository: SessionRepositoryImpl
) : GeoFenceRepository {

    /**
     * A geofence is marked visible when its id is listed under its resource in the stored
     * visibility map. The list is then ordered by name with NaturalOrderComparator.
     */
    override fun getGeoFences() = toDomainErrors {
        val visible = visibleZones()
        geoFenceRemote.subscribeToGeoFences(0, sid()).first
            .map { it.toDomain(visible[it.resourceId].orEmpty().contains(it.geoFenceId)) }
            .sortedWith(compareBy(NaturalOrderComparator()) { it.name })
    }

    /**
     * Returns a pair. First comes every id in any resource's access map whose level carries
     * EDIT_ZONES, mapped to true. Second comes whether any level carries EDIT_NOTIFICATIONS.
     * Example: levels {4: 0x2000000, 9: 0x1} give ({4: true}, false). The and binds tighter than
     * !=, so each test masks first and compares after.
     */
    override fun getAccess() = toDomainErrors {
        val levels = itemRemote.getResources(sid()).flatMap { it.accessLevels.orEmpty().entries }
        levels.filter { it.value and EDIT_ZONES != 0L }.associate { it.key to true } to levels.any { it.value and EDIT_NOTIFICATIONS != 0L }
    }

    /**
     * The measure is looked up only when asked for, since that costs another resources request;
     * otherwise 0 is passed.
     */
    override fun getDetails(resourceId: Long, geoFenceId: Long, withMeasure: Boolean) = toDomainErrors {
        val data = geoFenceRemote.getGeoFenceDetails(resourceId, geoFenceId, sid())
        GeoFenceDetails(data.resourceId, data.geoFenceId, data.name, data.color, null, data.minVisibleZoom, data.maxVisibleZoom,
            data.wParam, data.description, null, data.area, data.perimeter, if (withMeasure) getMeasure(resourceId) else 0).apply {
            points = data.points.map { GeoFencePoint(it.x, it.y, it.radius) }
            type = data.type
        }
    }

    /**
     * With no resource given, only the groups of the first editable resource are returned.
     */
    override fun getGroups(resourceId: Long?) = toDomainErrors {
        val id = resourceId ?: currentResource(itemRemote.getResources(sid()))
        geoFenceRemote.subscribeToGeoFences(0, sid()).second.filter { it.resourceId == id }
            .map { GeoFencesGroup(it.geoFencesGroupId, it.name, it.geoFences, it.resourceId) }
    }

    /**
     * The unit comes from the first resource whose measureUnits map has an entry for id, and is 0
     * when none has one.
     */
    override fun getMeasure(resourceId: Long?) = toDomainErrors {
        val resources = itemRemote.getResources(sid())
        val id = resourceId ?: currentResource(resources)
        resources.firstNotNullOfOrNull { it.measureUnits?.get(id) } ?: 0
    }

    /**
     * The geofence is first removed from its resource's list and appended again only when visible,
     * so the list never holds it twice. Example: {5: [1, 2]} with (5, 1, true) becomes {5: [2,
     * 1]}, and with (5, 1, false) becomes {5: [2]}. The server property is written before the
     * cached session copy, so a write that throws leaves visibleZones unchanged.
     */
    override fun setVisible(resourceId: Long, geoFenceId: Long, visible: Boolean) = toDomainErrors {
        val session = sessionRepository.session!!
        val zones = visibleZones().toMutableMap()
        zones[resourceId] = zones[resourceId].orEmpty().filter { it != geoFenceId } + if (visible) listOf(geoFenceId) else listOf()
        val value = Gson().toJson(zones)
        itemRemote.updateUserProperty(session.userData.id, VISIBLE_ZONES, value, session.sessionId)
        session.userData.property?.mapZones = value
        // The whole map is passed, so the layer is redrawn with every visible geofence, not only
        // this resource's.
        geoFenceRemote.updateGeoFencesLayers(resourceId, HashMap(zones), ZONES_LAYER_FLAGS, session.sessionId)
    }

    /**
     * Creates a circle from the single point and its radius, in the first editable resource.
     */
    override fun create(name: String, description: String, minVisibility: Int, maxVisibility: Int, color: Int, point: GeoFencePoint,
                        groups: List<GeoFencesGroup>?) = toDomainErrors {
        val resourceId = currentResource(itemRemote.getResources(sid()))
        val created = geoFenceRemote.createGeoFence(GeoFenceDetailsData(resourceId, 0, name, color, null, minVisibility, maxVisibility, null, description).apply {
            type = CIRCLE
            wParam = point.radius
            points = listOf(GeoFencePointData(point.x, point.y, point.radius))
        }, sid())
        // Group members given as -1 stand for the new geofence and are replaced by its id, which
        // is known only at this point.
        updateGroups(groups?.map { group -> group.copy(geoFences = group.geoFences?.map { if (it == -1L) created.geoFenceId else it }) }, created)
        // A new geofence starts hidden.
        created.toDomain(false)
    }

    override fun update(geoFence: GeoFenceDetails) = toDomainErrors {
        val updated = geoFenceRemote.updateGeoFence(geoFence.toData(geoFence.name, geoFence.description), sid())
        updateGroups(geoFence.groupsForThisGeofence, updated)
        updated.toDomain(false)
    }

    /**
     * Reads the geofence in full and writes it back, so only the description changes. The measure
     * is skipped because it is not written.
     */
    override fun updateDescription(resourceId: Long, geoFenceId: Long, description: String) = toDomainErrors {
        val details = getDetails(resourceId, geoFenceId, false)
        geoFenceRemote.updateGeoFence(details.toData(details.name, description), sid())
        Unit
    }

    override fun delete(resourceId: Long, geoFenceId: Long) = toDomainErrors {
        geoFenceRemote.deleteGeoFence(resourceId, geoFenceId, sid())
    }

    /**
     * The copy keeps the source's shape, colour, flags and points, and its name gets the postfix
     * appended. The zoom range and description are left unset.
     */
    override fun copy(resourceId: Long, geoFenceId: Long, postfix: String) = toDomainErrors {
        val details = geoFenceRemote.getGeoFenceDetails(resourceId, geoFenceId, sid())
        geoFenceRemote.copyGeoFence(GeoFenceDetailsData(resourceId, geoFenceId, details.name + postfix, details.color).apply {
            type = details.type
            wParam = details.wParam
            flags = details.flags
            points = details.points
        }, sid()).toDomain(false)
    }

    /**
     * Geofence ids are grouped by resource into {"resourceId": [ids]}, and each position is sent
     * with zeros for every field but latitude and longitude. Each result entry becomes the input
     * geofences it names, in input order. The output follows the remote's entry order and drops
     * any geofence that was not passed in.
     */
    override fun getGeoFencesByPoints(geoFences: List<GeoFenceDomainEntity>, points: List<Location>) = toDomainErrors {
        val zoneIds = JsonObject().apply {
            geoFences.groupBy { it.resourceId }.forEach { (resourceId, list) ->
                add("$resourceId", JsonArray().apply { list.forEach { add(it.id) } })
            }
        }
        geoFenceRemote.getGeoFencesByPoints(sid(), zoneIds, points.map { PositionData(it.latitude, it.longitude, 0.0, 0, 0, 0, 0, null) })
            .map { zone -> geoFences.filter { geoFence -> zone.geoFences.any { it.resourceId == geoFence.resourceId && it.geoFenceId == geoFence.id } } }
    }

    override fun resolveAddress(latitude: Double, longitude: Double) = toDomainErrors { gisRemote.getAddress(latitude, longitude, sid()) }

    /**
     * Makes no remote call for a null or empty list.
     */
    private fun updateGroups(groups: List<GeoFencesGroup>?, geoFence: GeoFenceData) {
        if (!groups.isNullOrEmpty()) geoFenceRemote.updateGroupsForGeofence(
            groups.map { GeoFencesGroupData(it.geoFencesGroupId, it.name, null, it.geoFences, it.resourceId) }, geoFence.geoFenceId, geoFence.resourceId, sid())
    }

    /** The first resource whose geofences the user may edit. */
    private fun currentResource(resources: List<ResourceData>) =
        resources.firstOrNull { (it.accessLevels?.get(it.id) ?: 0L) and EDIT_ZONES != 0L }?.id ?: throw EnterpriseException(7, "Access denied")

    /**
     * Reads the visibility map from the cached user property; a missing property or value gives an
     * empty map. Gson turns the JSON's string keys back into Long keys through the type token.
     */
    private fun visibleZones(): Map<Long, List<Long>> = sessionRepository.session!!.userData.property?.mapZones
        ?.let { Gson().fromJson<Map<Long, List<Long>>>(it, object : TypeToken<Map<Long, List<Long>>>() {}.type) }.orEmpty()

    /**
     * Requires an open session; without one the !! throws.
     */
    private fun sid() = sessionRepository.session!!.sessionId

    /**
     * An empty icon becomes null.
     */
    private fun GeoFenceData.toDomain(isVisible: Boolean) =
        GeoFenceDomainEntity(geoFenceId, resourceId, name, description, type, icon.ifEmpty { null }, isVisible, minX, minY, maxX, maxY, centerX, centerY)

    /**
     * Uses the given name and description and takes every other field from the details, points
     * included.
     */
    private fun GeoFenceDetails.toData(name: String, description: String?) =
        GeoFenceDetailsData(resourceId, geoFenceId, name, color, area, minVisibleZoom, maxVisibleZoom, perimeter, description).also {
            it.type = type
            it.wParam = wParam
            it.points = points.map { point -> GeoFencePointData(point.x, point.y, point.radius) }
        }

    companion object {
        /** The access to a resource that lets the user edit its geofences, and its notifications. */
        const val EDIT_ZONES = 0x2000000L
        const val EDIT_NOTIFICATIONS = 0x200000L
        private const val VISIBLE_ZONES = "znsvlist"
        /** The zones layer draws the geofences with their names. */
        private const val ZONES_LAYER_FLAGS = 1
        /**
         * The type written by create, matching type 3 in GeoFenceDetailsData.
         */
        private const val CIRCLE = 3
    }
}
