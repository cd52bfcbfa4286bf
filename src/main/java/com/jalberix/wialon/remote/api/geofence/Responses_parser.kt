/*
 * Turns a JSON reply for a single zone into a RemoteResponse that holds either a GeoFence or an
 * Error. Any shape other than an array of an id and a zone object ends in an Error.
 */
package com.jalberix.wialon.remote.api.geofence

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFenceRect

/**
 * The GeoFence id comes from element 0 of the array, not from the object's "id" key, which only
 * has to be present; resourceId is copied through unchanged.
 */
fun parseZone(je: JsonElement?, resourceId: Long): RemoteResponse<GeoFence> {
    // A null element or a bare object is rejected here. Primitives and JSON null skip the array
    // branch and reach the final Error.
    if (je == null || je.isJsonObject) return RemoteResponse(Error())

    if (je.isJsonArray) {
        val jsonArray = je.asJsonArray
        val id = jsonArray.get(0)?.asLong
        val elementZone = jsonArray.get(1)
        if (id != null && elementZone != null && elementZone.isJsonObject) {
            val jsonObject = elementZone.asJsonObject
            if (jsonObject.has("id")) {
                // The "b" object must hold all six min, max and centre coordinates as numbers to
                // build the rectangle.
                val bounds = jsonObject.get("b").asJsonObject

                val rect =
                        GeoFenceRect(
                                bounds.get("min_x").asDouble,
                                bounds.get("min_y").asDouble,
                                bounds.get("max_x").asDouble,
                                bounds.get("max_y").asDouble,
                                bounds.get("cen_x").asDouble,
                                bounds.get("cen_y").asDouble
                        )
                // A zone without an "icon" key gets an empty string.
                val icon =
                        if (jsonObject.has("icon")) {
                            jsonObject.get("icon").asString
                        } else {
                            ""
                        }
                // The "n", "d" and "t" values fill the third, fifth and sixth constructor slots,
                // and "t" is read as an Int.
                return RemoteResponse(
                        GeoFence(
                                id,
                                resourceId,
                                jsonObject.get("n").asString,
                                icon,
                                jsonObject.get("d").asString,
                                jsonObject.get("t").asInt,
                                rect
                        )
                )
            }
        }
    }
    // Reached when element 0 or 1 is null, element 1 is not an object, or the zone object has no
    // "id" key.
    return RemoteResponse(Error())
}
