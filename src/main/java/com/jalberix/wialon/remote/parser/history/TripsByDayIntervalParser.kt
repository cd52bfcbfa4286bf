/*
 * Collects the trip events of every time span in a "selector" array into one list and drops the
 * span boundaries that FuelByIntervalsParser keeps. A server error from parseError is returned as
 * the response. Otherwise each span's "d" → "trips" object goes through extractTripsEvents and
 * then the list-level tripsToData.
 */
package com.jalberix.wialon.remote.parser.history

import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.events.extractTripsEvents
import com.jalberix.wialon.remote.mapper.tripsToData

class TripsByDayIntervalParser : ResponseParser<List<Event>>() {

    override fun parse(je: JsonElement?): RemoteResponse<List<Event>> {
        parseError(je)?.run { return RemoteResponse(this) }

        var trips = emptyList<Event>()
        if (je!!.isJsonObject && je.asJsonObject.has("selector")
            && je.asJsonObject["selector"].isJsonArray) {

            // Each element with "tf" and "d" adds its trips, in array order; one without "trips"
            // adds nothing.
            for (element in je.asJsonObject["selector"].asJsonArray) {
                if (element.isJsonObject && element.asJsonObject.has("tf")
                    && element.asJsonObject.has("d")) {
                    val result = element.asJsonObject["d"].asJsonObject
                    // trips is a read-only list reassigned by +=, so each span builds a new list.
                    // For spans with 3 and 2 trips, the result has 5 events, with the first span's
                    // 3 first.
                    trips += if (result.has("trips")) {
                        extractTripsEvents(result["trips"].asJsonObject).tripsToData()
                    } else {
                        emptyList()
                    }
                }
            }
        }

        return RemoteResponse(trips)
    }
}
