/*
 * Turns a "selector" array holding one object per time span into pairs of that span and its fuel
 * events. A server error found by parseError is returned as the response before any parsing.
 * Otherwise each element that has "tf" and "d" becomes one Interval built from "tf" and "tt". It
 * is paired with the events read from "d" → "summary" → "lls" through extractFuelEvents and
 * toData. Other elements are skipped, and a missing "selector" array gives an empty list.
 */
package com.jalberix.wialon.remote.parser.history

import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.repository.history.Interval
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.events.extractFuelEvents
import com.jalberix.wialon.remote.mapper.toData

class FuelByIntervalsParser : ResponseParser<List<Pair<Interval, List<Event>>>>() {

    override fun parse(je: JsonElement?): RemoteResponse<List<Pair<Interval, List<Event>>>> {
        parseError(je)?.run { return RemoteResponse(this) }

        val data = mutableListOf<Pair<Interval, List<Event>>>()
        if (je!!.isJsonObject && je.asJsonObject.has("selector")
            && je.asJsonObject["selector"].isJsonArray) {

            for (element in je.asJsonObject["selector"].asJsonArray) {
                if (element.isJsonObject && element.asJsonObject.has("tf")
                    && element.asJsonObject.has("d")) {
                    val result = element.asJsonObject["d"].asJsonObject
                    val interval = Interval(
                        from = element.asJsonObject["tf"].asLong,
                        to = element.asJsonObject["tt"].asLong
                    )
                    // A span with no "summary" or no "lls" block still adds a pair, with an empty
                    // event list, so every qualifying span appears in the result in array order.
                    val regEvents = if (result.has("summary")) {
                        if (result["summary"].asJsonObject.has("lls")) {
                            toData(extractFuelEvents(result["summary"].asJsonObject["lls"].asJsonObject))
                        } else emptyList()
                    } else {
                        emptyList()
                    }

                    data.add(interval to (regEvents))
                }
            }
        }

        return RemoteResponse(data)

    }

}
