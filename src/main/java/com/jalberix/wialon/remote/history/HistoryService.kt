/*
 * Loads a unit's history for a time range. Events come from one batch that pairs the
 * history/events and history/registered_events calls, fuel use per interval comes from a single
 * batched call, and the track comes from a direct packet-messages call. Batch answers are read
 * back by their service names and cast to the type their parser yields, while the track goes
 * through MessagesParser. The interval helper builds the itemId, timeFrom and timeTo params that
 * both the events and the track use.
 */
package com.jalberix.wialon.remote.history

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.repository.history.HistoryRemote
import com.jalberix.wialon.data.repository.history.Interval
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.events.MessagesParser
import com.jalberix.wialon.remote.parser.history.FuelByIntervalsParser
import com.jalberix.wialon.remote.parser.history.LLSAndSpeedingAndIgnitionsEventsParser
import com.jalberix.wialon.remote.parser.history.RegisteredEventsParser

class HistoryService(
    private val batchApi: BatchApi,
    private val eventsApi: EventsApi,
    private val urlHelper: UrlHelper
) : BaseService(), HistoryRemote {

    /** The events and the registered events come in one batch. */
    @Suppress("UNCHECKED_CAST")
    override fun getEvents(unitId: Long, timeFrom: Long, timeTo: Long, sid: String): List<Event> {
        val params = interval(unitId, timeFrom, timeTo)
        val builder = BatchBuilder()
            .add(SVC_EVENTS, params, LLSAndSpeedingAndIgnitionsEventsParser())
            .add(SVC_REGISTERED_EVENTS, params, RegisteredEventsParser())
        // The batch's own error is checked before either entry, and each entry's error after it,
        // so one failing call fails the whole read.
        val batch = checkError(batchApi.batch(urlHelper.apiUrl, builder, sid))
        val events = checkError(batch.getResponseBySVC(SVC_EVENTS)!!) as List<Event>
        // The cast binds before the +, so the registered events are cast and then appended after
        // the other events. The combined list is not re-sorted by time.
        return events + checkError(batch.getResponseBySVC(SVC_REGISTERED_EVENTS)!!) as List<Event>
    }

    @Suppress("UNCHECKED_CAST")
    override fun getFuelByIntervals(unitId: Long, intervals: List<Interval>, sid: String): List<Pair<Interval, List<Event>>> {
        val params = JsonObject().apply {
            addProperty("itemId", unitId)
            add("intervals", JsonArray().apply {
                // Each interval becomes {"tf":from,"tt":to}, and an empty list sends an empty
                // array.
                intervals.forEach { add(JsonObject().apply { addProperty("tf", it.from); addProperty("tt", it.to) }) }
            })
        }
        val builder = BatchBuilder().add(SVC_FUEL_BY_INTERVALS, params, FuelByIntervalsParser())
        val batch = checkError(batchApi.batch(urlHelper.apiUrl, builder, sid))
        return checkError(batch.getResponseBySVC(SVC_FUEL_BY_INTERVALS)!!) as List<Pair<Interval, List<Event>>>
    }

    override fun getTrack(unitId: Long, timeFrom: Long, timeTo: Long, sid: String): List<Point> =
        MessagesParser.parse(checkError(eventsApi.getPacketMessages(urlHelper.apiUrl, interval(unitId, timeFrom, timeTo).toString(), sid)))

    private fun interval(unitId: Long, timeFrom: Long, timeTo: Long) = JsonObject().apply {
        addProperty("itemId", unitId)
        addProperty("timeFrom", timeFrom)
        addProperty("timeTo", timeTo)
    }

    companion object {
        const val SVC_EVENTS = "history/events"
        const val SVC_REGISTERED_EVENTS = "history/registered_events"
        const val SVC_FUEL_BY_INTERVALS = "history/fuel_by_intervals"
    }
}
