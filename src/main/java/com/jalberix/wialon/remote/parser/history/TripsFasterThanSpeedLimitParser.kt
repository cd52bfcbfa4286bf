/*
 * Reads only the "trips" object under a "selector" object and maps each extracted trip through
 * toSpeedingData instead of the toData mapping the other history parsers use. A server error from
 * parseError is returned as the response. A missing or non-object selector or trips block gives an
 * empty list.
 */
package com.jalberix.wialon.remote.parser.history

import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.events.extractTripsEvents
import com.jalberix.wialon.remote.mapper.toSpeedingData

class TripsFasterThanSpeedLimitParser : ResponseParser<List<Event>>() {

    override fun parse(je: JsonElement?): RemoteResponse<List<Event>> {
        parseError(je)?.run { return RemoteResponse(this) }

        val events = mutableListOf<Event>()
        if (je!!.isJsonObject && je.asJsonObject.has("selector")
            && je.asJsonObject["selector"].isJsonObject) {
            val selector = je.asJsonObject["selector"].asJsonObject

            if (selector.has("trips") && selector["trips"].isJsonObject) {
                val trips = extractTripsEvents(selector["trips"].asJsonObject).map { tripEvent -> tripEvent.toSpeedingData() }
                events.addAll(trips)
            }

        }
        return RemoteResponse(events)
    }
}
