/*
 * Gathers trip, lls, speeding and ignition events from a "selector" object into one flat Event
 * list. A server error from parseError is returned as the response. Otherwise each of the four
 * keys is read only when it is present and is itself an object. Its raw events come from the
 * matching extract function and are mapped one by one with toData. Blocks are appended in a fixed
 * order, so all trips come first, then lls, speedings and ignitions, with no sorting by time
 * between them.
 */
package com.jalberix.wialon.remote.parser.history

import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.events.extractIgnitionEvents
import com.jalberix.wialon.remote.events.extractLlsEvents
import com.jalberix.wialon.remote.events.extractSpeedingEvents
import com.jalberix.wialon.remote.events.extractTripsEvents
import com.jalberix.wialon.remote.mapper.toData

class LLSAndSpeedingAndIgnitionsEventsParser : ResponseParser<List<Event>>() {

    override fun parse(je: JsonElement?): RemoteResponse<List<Event>> {
        parseError(je)?.run { return RemoteResponse(this) }

        val events = mutableListOf<Event>()
        // A selector that is not an object, such as the array form the interval parsers read,
        // gives an empty list rather than an error.
        if (je!!.isJsonObject && je.asJsonObject.has("selector")
            && je.asJsonObject["selector"].isJsonObject) {
            val selector = je.asJsonObject["selector"].asJsonObject

            if (selector.has("trips") && selector["trips"].isJsonObject) {
                val trips = extractTripsEvents(selector["trips"].asJsonObject).map { trip -> trip.toData() }
                events.addAll(trips)
            }
            if (selector.has("lls") && selector["lls"].isJsonObject) {
                val llss = extractLlsEvents(selector["lls"].asJsonObject).map { lls -> lls.toData() }
                events.addAll(llss)
            }
            if (selector.has("speedings") && selector["speedings"].isJsonObject) {
                val speedings = extractSpeedingEvents(selector["speedings"].asJsonObject).map {
                    speeding -> speeding.toData()

                }
                events.addAll(speedings)
            }
            if (selector.has("ignition") && selector["ignition"].isJsonObject) {
                val ignitions = extractIgnitionEvents(selector["ignition"].asJsonObject).map {
                    ignition -> ignition.toData()
                }
                events.addAll(ignitions)
            }
        }
        return RemoteResponse(events)
    }
}
