/*
 * Turns an array response into GeoFenceDetailsData items, or returns the error that parseError
 * reports. An array element that is an object carrying all eight keys id, rid, n, ar, pr, min, max
 * and c yields one item built from them, and any other element is dropped silently. Points from
 * "p" and the values of "f", "t" and "w" are set on the item after it is constructed.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.data.repository.gis.GeoFencePointData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError

class ZoneResolveParser(gson : Gson) : ResponseParser<List<GeoFenceDetailsData>>(gson) {
    override fun parse(je: JsonElement?): RemoteResponse<List<GeoFenceDetailsData>> {
        val error = je.parseError()
        if (error != null) {
            return RemoteResponse(error)
        }
        val data = mutableListOf<GeoFenceDetailsData>()

        je!!.asJsonArray.forEach { element ->
            var itemZone:GeoFenceDetailsData? = null
            // An element missing even one of these keys leaves itemZone null, so the check at the
            // end of the loop skips it.
            if (element.isJsonObject && element.asJsonObject.has("id") && element.asJsonObject.has("rid") && element.asJsonObject.has("n")
                    && element.asJsonObject.has("ar") && element.asJsonObject.has("pr") && element.asJsonObject.has("min")
                    && element.asJsonObject.has("max") && element.asJsonObject.has("c")) {
                // fence required fields
                val rId = element.asJsonObject["rid"].asLong
                val id = element.asJsonObject["id"].asLong
                val n = element.asJsonObject["n"].asString
                val c = element.asJsonObject["c"].asInt
                val ar = element.asJsonObject["ar"].asDouble
                // min and max are raised by one before storage, so a response min of 0 and max of
                // 18 are stored as 1 and 19.
                val min = element.asJsonObject["min"].asInt+1
                val max = element.asJsonObject["max"].asInt+1
                val pr = element.asJsonObject["pr"].asDouble

                itemZone = GeoFenceDetailsData(rId,id,n,c,ar,min,max,pr)

                // check if fields exists
                if (element.asJsonObject.has("p")) {
                    val pArray = element.asJsonObject["p"].asJsonArray
                    val points = mutableListOf<GeoFencePointData>()
                    // Each point takes x, y and r from its own object and is added in array order.
                    pArray.forEach {jsonElement ->
                        val x = jsonElement.asJsonObject["x"].asDouble
                        val y = jsonElement.asJsonObject["y"].asDouble
                        val r = jsonElement.asJsonObject["r"].asLong
                        points.add(GeoFencePointData(x,y,r))
                    }
                    itemZone.points = points
                }

                itemZone.flags = element.asJsonObject["f"].asInt
                itemZone.type = element.asJsonObject["t"].asInt
                itemZone.wParam = element.asJsonObject["w"].asLong
            }
            if (itemZone!=null) {
                data.add(itemZone)
            }
        }

        return RemoteResponse(data)
    }
}
