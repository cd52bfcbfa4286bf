/*
 * Geofence requests. The direct calls post to a service and parse the body with a chosen
 * ResponseParser inside withTry. The layer methods only add calls to the caller's BatchBuilder and
 * return it. The shared call helper is the only path to the server here, and the ErrorParser and
 * the update parser check for a server error first.
 */
package com.jalberix.wialon.remote.api.geofence

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.parser.ResourceParser
import com.jalberix.wialon.remote.parser.ZoneResolveParser
import com.jalberix.wialon.remote.parser.toJsonTree

interface GeoFenceApi {
    /** resource/update_zone with callMode delete; the answer is only checked for an error. */
    fun delete(url: String, paramsJson: String, resourceId: Long, sid: String): RemoteResponse<*>

    /** The resources' geofences and groups (core/update_data_flags). */
    fun subscribeToGeoFences(resourceId: Long, url: String, paramsJson: String, sid: String): RemoteResponse<List<ResourceData>>

    /** resource/update_zone: creates, copies or changes a geofence; gives it back. */
    fun update(url: String, paramsJson: String, resourceId: Long, sid: String): RemoteResponse<GeoFence>

    /** resource/get_zone_data. */
    fun getGeoFenceDetails(url: String, paramsJson: String, sid: String): RemoteResponse<List<GeoFenceDetailsData>>

    /** Queues the removal of the session's zones layer in a batch. */
    fun removeGeofencesLayer(builder: BatchBuilder, gson: Gson): BatchBuilder

    /** Queues a zones layer of mapZones (resource id to geofence ids) in a batch. */
    fun createGeofencesLayer(builder: BatchBuilder, mapZones: HashMap<Long, List<Long>>, zonesFlags: Int, gson: Gson): BatchBuilder
}

class GeoFenceApiImpl(private val client: ApiClient) : BaseApi(), GeoFenceApi {

    /**
     * Uses the same update_zone service as update; the params decide the deletion, resourceId is
     * not used, and the answer is only checked for an error.
     */
    override fun delete(url: String, paramsJson: String, resourceId: Long, sid: String) =
        call(url, UPDATE_ZONE, paramsJson, sid, ErrorParser(Gson()))

    /**
     * The resource id goes to the parser, not into the request.
     */
    override fun subscribeToGeoFences(resourceId: Long, url: String, paramsJson: String, sid: String) =
        call(url, "core/update_data_flags", paramsJson, sid, ResourceParser(Gson(), resourceId))

    override fun update(url: String, paramsJson: String, resourceId: Long, sid: String) =
        call(url, UPDATE_ZONE, paramsJson, sid, object : ResponseParser<GeoFence>() {
            // A server error short-circuits; otherwise parseZone builds the geofence with the
            // resource id.
            override fun parse(je: JsonElement?) = je.parseError()?.let { RemoteResponse<GeoFence>(it) } ?: parseZone(je, resourceId)
        })

    override fun getGeoFenceDetails(url: String, paramsJson: String, sid: String) =
        call(url, "resource/get_zone_data", paramsJson, sid, ZoneResolveParser(Gson()))

    /**
     * Uses the same layer name as create, so both address one layer.
     */
    override fun removeGeofencesLayer(builder: BatchBuilder, gson: Gson) =
        builder.add("render/remove_layer", JsonObject().apply { addProperty("layerName", LAYER) }, ErrorParser(gson))

    override fun createGeofencesLayer(builder: BatchBuilder, mapZones: HashMap<Long, List<Long>>, zonesFlags: Int, gson: Gson) =
        builder.add("render/create_zones_layer", JsonObject().apply {
            addProperty("layerName", LAYER)
            // Gson writes the map as an object keyed by the resource ids as strings, for example
            // {5: [10, 11]} becomes {"5": [10, 11]}.
            add("zones", gson.toJsonTree(mapZones))
            addProperty("flags", zonesFlags)
        }, ErrorParser(gson))

    private fun <T> call(url: String, svc: String, paramsJson: String, sid: String, parser: ResponseParser<T>) = withTry {
        // A missing body gives the parser a null element.
        parser.parse(client.ajax(url, svc, paramsJson, sid).body?.toJsonTree())
    }

    companion object {
        private const val UPDATE_ZONE = "resource/update_zone"
        private const val LAYER = "zones"
    }
}
