/*
 * Implements EventsRemote over the remote API. One method sends a single core/update_data_flags
 * call through the batch endpoint and converts the returned items into app-level unit and group
 * data. The other two build JSON parameter objects, call EventsApi and hand the checked result to
 * EventsParser or MessagesParser. Every call targets urlHelper.apiUrl and carries the session id
 * passed in by the caller.
 */
package com.jalberix.wialon.remote.events

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.UnitEventModel
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.api.item.dataflags.getUpdateInfoDataFlagsSpec
import com.jalberix.wialon.remote.item.toAppUnitDataList
import com.jalberix.wialon.remote.item.toGroupDataList
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.parser.UpdateSessionItemsParser
import java.util.Locale

class EventsService(
    private val eventsApi: EventsApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BaseService(), EventsRemote {

    override fun updateUnitDataFlagsEvents(
        addUnit: Long,
        removeUnit: Long?,
        sid: String
    ): Map<ItemType, List<Any>> {
        val gson = Gson()
        val spec = getUpdateInfoDataFlagsSpec(addUnit, removeUnit)
        val params = hashMapOf(
            "spec" to spec
        )

        val updateUnitDataFlagsBuilder = BatchBuilder()
        updateUnitDataFlagsBuilder.add(
            "core/update_data_flags",
            params,
            UpdateSessionItemsParser(gson, urlHelper.apiUrl, addUnit)
        )
        // The parser registered with the builder receives addUnit, and the result is later fetched
        // back by the same service name, so the two strings must match.
        val batchResponse = batchApi.batch(urlHelper.apiUrl, updateUnitDataFlagsBuilder, sid)
        val response = checkError(batchResponse)
        val body = response.getResponseBySVC("core/update_data_flags")
        // The unchecked cast relies on UpdateSessionItemsParser producing items grouped by
        // ItemType.
        val updatedDataFlagsResult = checkError(body!!) as Map<ItemType, List<Item>>
        // Unit items become unit data and group items become group data; any other ItemType key
        // throws IllegalArgumentException, so the whole update fails rather than dropping that
        // key.
        return updatedDataFlagsResult.mapValues {
            when (it.key) {
                ItemType.AVL_UNIT -> it.value.toAppUnitDataList()
                ItemType.AVL_UNIT_GROUP -> it.value.toGroupDataList()
                else -> throw IllegalArgumentException("Invalid ItemType = ${it.key}")
            }
        }
    }

    override fun getEvents(unitId: Long, sid: String, userMeasure: Int, diffOnly: Boolean): List<UnitEventModel> {
        val params = JsonObject()
        params.addProperty("itemId", unitId)
        params.addProperty("eventType", "ignition,sensors,lls")
        params.addProperty("ivalType", 0)
        params.addProperty("ivalFrom", 0)
        params.addProperty("ivalTo", 0)
        // Event text is requested in the device's default language.
        params.addProperty("lang", Locale.getDefault().language)
        params.addProperty("detalization", 39)
        params.addProperty("measure", userMeasure)
        // The API takes diffOnly as 1 or 0, not as a JSON boolean.
        params.addProperty("diffOnly", if (diffOnly) 1 else 0)
        val eventsResult = eventsApi.getEvents(urlHelper.apiUrl, params.toString(), sid)
        val events = checkError(eventsResult)
        return EventsParser.parse(events)
    }

    override fun getPacketMessages(itemId: Long, sid: String, timeFrom: Long, timeTo: Long): List<Point> {
        val params = JsonObject()
        params.addProperty("itemId", itemId)
        params.addProperty("timeFrom", timeFrom)
        params.addProperty("timeTo", timeTo)
        // The time bounds are passed through unchanged.
        val points = checkError(eventsApi.getPacketMessages(urlHelper.apiUrl, params.toString(), sid))
        return MessagesParser.parse(points)
    }

}
