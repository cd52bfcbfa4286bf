/*
 * Reads the "messages" array of a response into Event values. Each element is deserialized as
 * RegisteredEvent with the inherited gson and then mapped through toData.
 */
package com.jalberix.wialon.remote.parser.history

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.mapper.toData

class RegisteredEventsParser : ResponseParser<List<Event>>() {

    override fun parse(je: JsonElement?): RemoteResponse<List<Event>> {
        val registeredEvents = mutableListOf<Event>()
        // An error response yields an empty list instead of the error
        parseError(je)?.let {
            return RemoteResponse(registeredEvents)
        }

        // Any exception thrown while reading or mapping an element stops the loop silently. Events
        // already added are kept, so a failure partway through returns a partial list rather than
        // an error.
        try {
            if (je!!.isJsonObject && je.asJsonObject.has("messages")
                && je.asJsonObject["messages"].isJsonArray) {

                for (element in je.asJsonObject["messages"].asJsonArray) {
                    val type = object : TypeToken<RegisteredEvent>() {}.type
                    val registeredEvent = gson.fromJson<RegisteredEvent>(element, type)
                    registeredEvents.add(registeredEvent.toData())
                }
            }
        } catch (e: Exception) {}

        return RemoteResponse(registeredEvents)

    }


}
