/*
 * Two unit data requests. Each posts the caller's params JSON and hands the whole HTTP response to
 * a parser of the item package, inside withTry.
 */
package com.jalberix.wialon.remote.api.events

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.item.parseEventsResponse
import com.jalberix.wialon.remote.item.parseMessages
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.UnitEvent

interface EventsApi {
    /** A unit's current sensor, ignition and fuel level values. */
    fun getEvents(url: String, paramsJson: String, sid: String): RemoteResponse<List<UnitEvent>>

    /** A unit's positions in an interval. */
    fun getPacketMessages(url: String, paramsJson: String, sid: String): RemoteResponse<List<Position>>
}

class EventsApiImpl(private val client: ApiClient) : BaseApi(), EventsApi {

    override fun getEvents(url: String, paramsJson: String, sid: String) = withTry {
        // Sent to events/get; parseEventsResponse reads the HTTP response itself, not a parsed
        // tree.
        parseEventsResponse(client.ajax(url, "events/get", paramsJson, sid))
    }

    override fun getPacketMessages(url: String, paramsJson: String, sid: String) = withTry {
        // Sent to messages/load_interval; the unit and the interval come from paramsJson.
        parseMessages(client.ajax(url, "messages/load_interval", paramsJson, sid))
    }
}
