/*
 * Wraps the geofence remote calls. Each method builds Gson JsonObject parameters and sends them
 * either through GeoFenceApi or, bundled with other calls in one BatchBuilder, through BatchApi.
 * The result passes through the inherited checkError before it is mapped to data types. Every
 * request goes to urlHelper.apiUrl with the caller's session id. Create, update and copy of a
 * single geofence share geoFenceApi.update and differ only in callMode and fields, while the
 * per-point lookup matches batch results to positions by index.
 */
package com.jalberix.wialon.remote.geofence

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ZoneData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.geofence.GeoFenceApi
import com.jalberix.wialon.remote.api.item.ItemApi
import com.jalberix.wialon.remote.api.item.dataflags.MODE_ADD
import com.jalberix.wialon.remote.api.item.dataflags.ResourcesFlag
import com.jalberix.wialon.remote.api.reports.ReportsApi
import com.jalberix.wialon.remote.parser.ZoneByPointParser
import com.jalberix.wialon.remote.parser.ZoneResolveParser

class GeoFenceService(
    private val geoFenceApi: GeoFenceApi,
    private val reportsApi: ReportsApi,
    private val itemApi: ItemApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BaseService(), GeoFenceRemote {

    /**
     * The resource id is sent both as itemId inside the params and as its own argument to
     * geoFenceApi.delete.
     */
    override fun deleteGeoFence(resId: Long, zoneId: Long, sid: String) {
        val joParams = JsonObject().apply {
            addProperty("itemId", resId)
            addProperty("id", zoneId)
            addProperty("callMode", "delete")
        }
        val response = geoFenceApi.delete(urlHelper.apiUrl, joParams.toString(), resId, sid)
        checkError(response)
    }

    override fun subscribeToGeoFences(
        resourceId: Long,
        sid: String
    ): Pair<List<GeoFenceData>, List<GeoFencesGroupData>> {
        // One subscription spec entry; flags ORs the geofence and group bits so a single request
        // asks for both kinds, and max_items is sent as -1.
        val item = JsonObject().also {
            it.addProperty("type", "type")
            it.addProperty("max_items", -1)
            it.addProperty("data", "avl_resource")
            it.addProperty("mode", MODE_ADD)
            it.addProperty(
                "flags",
                ResourcesFlag.GEOFENCES.value or ResourcesFlag.GEOFENCES_GROUPS.value
            )
        }
        val params = JsonObject().also {
            val array = JsonArray().also { it.add(item) }
            it.add("spec", array)
        }
        val list = checkError(geoFenceApi.subscribeToGeoFences(resourceId, urlHelper.apiUrl, params.toString(), sid))
        val geoFences: MutableList<GeoFenceData> = mutableListOf()
        val geoFencesGroups: MutableList<GeoFencesGroupData> = mutableListOf()
        // Every returned entry may carry fences, groups, both or neither; null lists are skipped
        // and the rest are concatenated in response order into the returned pair.
        list.forEach {
            it.geoFences?.let { fences -> geoFences.addAll(fences) }
            it.geoFencesGroups?.let { groups -> geoFencesGroups.addAll(groups) }
        }
        return Pair(geoFences, geoFencesGroups)
    }

    override fun updateGeoFencesLayers(
        resourceId: Long,
        mapZones: HashMap<Long, List<Long>>,
        zonesFlags: Int,
        sid: String
    ) {
        val gson = Gson()
        val batch = BatchBuilder()
        // Three calls are queued into one batch in this order: clear reports, remove the geofence
        // layer, then create it from mapZones and zonesFlags. A single request carries all of
        // them.
        batch.apply {
            reportsApi.clearReports(this, gson)
            geoFenceApi.removeGeofencesLayer(this, gson)
            geoFenceApi.createGeofencesLayer(this, mapZones, zonesFlags, gson)
        }
        val response = batchApi.batch(urlHelper.apiUrl, batch, sid)
        checkError(response)
    }

    override fun updateGroupsForGeofence(
        groups: List<GeoFencesGroupData>,
        geofenceId: Long,
        resourceId: Long,
        sid: String
    ) {
        val gson = Gson()
        val batch = BatchBuilder()
        // Each group becomes its own resource/update_zones_group call carrying its name,
        // description and full member list in zns; a group with null geoFences sends an empty zns
        // array, and an empty groups list still calls batchApi.batch.
        groups.forEach { group ->
            val jsonArray = JsonArray().also {
                group.geoFences?.forEach { gfId -> it.add(gfId) }
            }
            val joParams = JsonObject().apply {
                addProperty("itemId", resourceId)
                addProperty("id", group.geoFencesGroupId)
                addProperty("callMode", "update")
                addProperty("n", group.name)
                addProperty("d", group.description)
                add("zns", jsonArray)
            }
            batch.add(
                "resource/update_zones_group",
                joParams,
                ErrorParser(gson)
            )
        }
        val responseList = batchApi.batch(urlHelper.apiUrl, batch, sid)
        checkError(responseList)
    }

    /**
     * Builds the same parameters as create, and both go through geoFenceApi.update; only callMode
     * differs.
     */
    override fun updateGeoFence(geoFence: GeoFenceDetailsData, sid: String): GeoFenceData {
        val joParams = toJsonObjectParam(geoFence).also {
            it.addProperty("callMode", "update")
        }
        val response = geoFenceApi.update(urlHelper.apiUrl, joParams.toString(), geoFence.resourceId, sid)
        return checkError(response).toData()
    }

    override fun createGeoFence(geoFence: GeoFenceDetailsData, sid: String): GeoFenceData {
        val joParams = toJsonObjectParam(geoFence).also {
            it.addProperty("callMode", "create")
        }
        val response = geoFenceApi.update(urlHelper.apiUrl, joParams.toString(), geoFence.resourceId, sid)
        return checkError(response).toData()
    }

    /**
     * Unlike create, the copy sends id 0, keeps the source flags rather than the fixed value, and
     * omits description and zoom limits. It names the source with oldItemId and oldZoneId, and
     * here itemId and oldItemId are both the source resource id.
     */
    override fun copyGeoFence(geoFence: GeoFenceDetailsData, sid: String): GeoFenceData {
        val joParams = JsonObject()
        joParams.addProperty("itemId", geoFence.resourceId)
        joParams.addProperty("id", 0)
        joParams.addProperty("callMode", "create")
        joParams.addProperty("n", geoFence.name)
        joParams.addProperty("t", geoFence.type)
        joParams.addProperty("w", geoFence.wParam)
        joParams.addProperty("f", geoFence.flags)
        // toUInt reads the signed color as an unsigned 32-bit value, so -16777216 is sent as
        // 4278190080; a null color throws here.
        joParams.addProperty("c", geoFence.color!!.toUInt().toLong())
        val array = JsonArray()
        for (point in geoFence.points) {
            val jsonPoint = JsonObject()
            jsonPoint.addProperty("x", point.x)
            jsonPoint.addProperty("y", point.y)
            jsonPoint.addProperty("r", point.radius)
            array.add(jsonPoint)
        }
        joParams.add("p", array)
        joParams.addProperty("oldItemId", geoFence.resourceId)
        joParams.addProperty("oldZoneId", geoFence.geoFenceId)

        val response = geoFenceApi.update(urlHelper.apiUrl, joParams.toString(), geoFence.resourceId, sid)
        return checkError(response).toData()
    }

    /**
     * Shared body for create and update; callers add callMode afterwards. minVisibleZoom,
     * maxVisibleZoom and color must be non-null or the !! throws.
     */
    private fun toJsonObjectParam(geoFence: GeoFenceDetailsData): JsonObject {
        val joParams = JsonObject()
        joParams.addProperty("itemId", geoFence.resourceId)
        joParams.addProperty("id", geoFence.geoFenceId)
        joParams.addProperty("n", geoFence.name)
        joParams.addProperty("d", geoFence.description)
        // UI zoom levels are offset by one from the API's
        joParams.addProperty("min", geoFence.minVisibleZoom!! - 1)
        joParams.addProperty("max", geoFence.maxVisibleZoom!! - 1)
        joParams.addProperty("t", geoFence.type)
        val array = JsonArray()
        for (point in geoFence.points) {
            val jsonPoint = JsonObject()
            jsonPoint.addProperty("x", point.x)
            jsonPoint.addProperty("y", point.y)
            jsonPoint.addProperty("r", point.radius)
            array.add(jsonPoint)
        }
        joParams.add("p", array)
        joParams.addProperty("w", geoFence.wParam)
        // f is always 112 on create and update, whatever flags geoFence holds.
        joParams.addProperty("f", 112)
        joParams.addProperty("c", geoFence.color!!.toUInt().toLong())
        return joParams
    }

    /**
     * Requests one zone of one resource with flags 27 and returns the first parsed entry; an empty
     * result makes first() throw NoSuchElementException.
     */
    override fun getGeoFenceDetails(
        itemId: Long,
        zoneId: Long,
        sid: String
    ): GeoFenceDetailsData {
        val joParams = JsonObject()
        joParams.add("itemId", JsonPrimitive(itemId))
        val array = JsonArray().also {
            it.add(JsonPrimitive(zoneId))
        }
        joParams.add("col", array)
        joParams.add("flags", JsonPrimitive(27))
        val response = geoFenceApi.getGeoFenceDetails(urlHelper.apiUrl, joParams.toString(), sid)
        return checkError(response).first()
    }

    /**
     * Each map key is a resource id whose listed geofences get one get_zone_data call, so the
     * batch holds one call per key; all parsed lists are flattened into one list in batch order.
     */
    override fun getGeoFenceDetails(
        maps: Map<Long, List<GeoFenceDetailsData>>,
        sid: String
    ): List<GeoFenceDetailsData> {
        val geoFenceDetails = mutableListOf<GeoFenceDetailsData>()
        val batch = BatchBuilder()
        maps.forEach {
            getGeoFenceDetails(batch, it.key, it.value)
        }

        val remoteResponse = batchApi.batch(urlHelper.apiUrl, batch, sid)
        val responses = checkError(remoteResponse).allResponse
        // A null allResponse gives an empty list; each entry is checked on its own and cast to a
        // list of details.
        responses?.forEach { response ->
            val geoFencesResponse = checkError(response) as List<*>
            geoFencesResponse.forEach { geoFence ->
                geoFenceDetails.add(geoFence as GeoFenceDetailsData)
            }
        }
        return geoFenceDetails
    }

    /**
     * An empty list returns at once with no request. Otherwise one get_zones_by_point call is
     * queued per position, each with the same zoneIds filter.
     */
    override fun getGeoFencesByPoints(
        sid: String,
        zoneIds: JsonObject,
        list: List<PositionData>
    ): List<ZoneData> {
        val zones = mutableListOf<ZoneData>()
        if (list.isEmpty()) return zones
        val batch = BatchBuilder()
        list.forEach { item ->
            getZoneByPoint(batch, item, zoneIds)
        }

        val remoteResponse = batchApi.batch(urlHelper.apiUrl, batch, sid)
        val responses = checkError(remoteResponse).allResponse
        // Results are paired with positions by index, so the batch must return them in the order
        // they were queued.
        responses?.forEachIndexed { index, response ->
            @Suppress("UNCHECKED_CAST")
            val map = checkError(response) as Map<String, List<Number>>
            val pos = list[index]
            val geoFencesDetails = mutableListOf<GeoFenceDetailsData>()
            for (entry in map) {
                entry.value.forEach {
                    geoFencesDetails.add(
                        GeoFenceDetailsData(
                            entry.key.toLong(),
                            it.toLong()
                        )
                    )
                }
            }
            // A position with no matching zones still produces a ZoneData, with an empty list.
            zones.add(ZoneData(pos.latitude, pos.longitude, geoFencesDetails))
        }
        return zones
    }

    private fun getZoneByPoint(
        batch: BatchBuilder,
        positionData: PositionData,
        zoneIds: JsonObject
    ): BatchBuilder {
        // zoneIds is embedded unchanged under zoneId, with the point's latitude and longitude
        // beside it.
        val spec = JsonObject().also {
            it.add("zoneId", zoneIds)
            it.addProperty("lat", positionData.latitude)
            it.addProperty("lon", positionData.longitude)
        }

        batch.add(
            "resource/get_zones_by_point",
            hashMapOf("spec" to spec),
            ZoneByPointParser(Gson())
        )
        return batch
    }

    /**
     * Collects one resource's geofence ids into col and queues a single get_zone_data call with
     * flags 19, parsed by ZoneResolveParser; only geoFenceId is read from each entry.
     */
    private fun getGeoFenceDetails(
        batch: BatchBuilder,
        itemId: Long,
        zoneIds: List<GeoFenceDetailsData>
    ): BatchBuilder {
        val gson = Gson()
        val arr = JsonArray()
        zoneIds.forEach {
            arr.add(JsonPrimitive(it.geoFenceId))
        }
        batch.add(
            "resource/get_zone_data", hashMapOf(
                "itemId" to JsonPrimitive(itemId),
                "col" to arr,
                "flags" to JsonPrimitive(19)
            ), ZoneResolveParser(gson)
        )
        return batch
    }
}
