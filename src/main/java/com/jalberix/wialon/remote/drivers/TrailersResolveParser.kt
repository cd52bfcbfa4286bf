/*
 * Turns a resolve response into a list of Trailer objects in the same way as the driver parser:
 * after the parseError check it walks every array among the top-level values and reads nm and id
 * from each element.
 */
package com.jalberix.wialon.remote.drivers

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError

class TrailersResolveParser(gson: Gson) : ResponseParser<List<Trailer>>(gson) {
    override fun parse(je: JsonElement?): RemoteResponse<List<Trailer>> {
        val error = parseError(je)
        if (error != null) {
            return RemoteResponse(error)
        }
        val trailersList = ArrayList<Trailer>()
        for ((_, value) in je!!.asJsonObject.entrySet()) {
            if (value.isJsonArray) {
                for (trailerWrapper in value.asJsonArray) {
                    val trailerJson = trailerWrapper.asJsonObject
                    var name = ""
                    var id = ""
                    if (trailerJson.has("nm")) {
                        name = trailerJson.get("nm").asString
                    }
                    if (trailerJson.has("id")) {
                        id = trailerJson.get("id").asString
                    }
                    // Only the name decides whether a trailer is kept, and a missing id leaves an
                    // empty string, so {"id":"7"} is dropped while {"nm":"T1"} becomes a trailer
                    // with id "".
                    if (name.isEmpty()) {
                        continue
                    }

                    val trailer = Trailer().apply {
                        this.id = id
                        this.name = name
                    }
                    trailersList.add(trailer)
                }
            }

        }
        return RemoteResponse(trailersList)
    }
}
