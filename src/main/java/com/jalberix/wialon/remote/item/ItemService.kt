/*
 * Reads and updates the session's items: units and groups, unit trip states, the change feed, user
 * messages and properties, and resources. Most reads go through call, which sends one service call
 * as a batch, checks both the batch and the entry for errors, and returns the parser's result for
 * the caller to cast. hasChanges stores the resource updates it finds in resourceChanges, so
 * callers should read that property only after hasChanges has run.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.item.ItemsData
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.api.item.ItemApi
import com.jalberix.wialon.remote.api.item.dataflags.BASE_FLAGS
import com.jalberix.wialon.remote.api.item.dataflags.MODE_ADD
import com.jalberix.wialon.remote.api.item.dataflags.spec
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.parser.ResourceParser
import com.jalberix.wialon.remote.parser.UpdateSessionItemsParser
import com.jalberix.wialon.remote.parser.UserMessagesParser

class ItemService(
    private val itemApi: ItemApi,
    private val eventsApi: EventsApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BaseService(), ItemRemote {

    override fun getItems(sid: String): ItemsData {
        // Requests every avl_unit and every avl_unit_group by type, with BASE_FLAGS and mode 0,
        // which is neither MODE_ADD (1) nor MODE_REMOVE (2).
        val spec = JsonArray().apply {
            listOf("avl_unit", "avl_unit_group").forEach { type ->
                add(JsonObject().apply {
                    addProperty("type", "type")
                    addProperty("data", type)
                    addProperty("flags", BASE_FLAGS)
                    addProperty("mode", 0)
                })
            }
        }
        @Suppress("UNCHECKED_CAST")
        val items = call(UPDATE_DATA_FLAGS, JsonObject().apply { add("spec", spec) }, UpdateSessionItemsParser(Gson(), urlHelper.apiUrl), sid)
            as Map<ItemType, List<Item>>
        // A type with no items in the answer maps to an empty list rather than causing a failure.
        return ItemsData(
            items[ItemType.AVL_UNIT].orEmpty().toAppUnitDataList(),
            items[ItemType.AVL_UNIT_GROUP].orEmpty().toGroupDataList()
        )
    }

    override fun getUnitsState(unitIds: List<Long>, sid: String) =
        checkError(itemApi.getUnitsState(urlHelper.apiUrl, JsonObject().apply {
            // Gson writes the ids as a JSON array, so unitIds [3, 7] give {"unitIds":[3,7]}. Each
            // returned state is then mapped with its key as the unit id.
            add("unitIds", Gson().toJsonTree(unitIds))
        }.toString(), sid)).states.map { (id, state) -> state.toData(id) }

    /**
     * Replaced on every hasChanges call, and set to an empty list when no event carries resource
     * data.
     */
    override var resourceChanges = listOf<ResourceData>()
        private set

    override fun hasChanges(sid: String): Boolean {
        val events = checkError(itemApi.getAvlEvents(urlHelper.apiUrl, sid)).events.orEmpty()
        // Only events whose data is a JSON object are parsed. A parse that throws drops that one
        // event instead of failing the whole poll.
        resourceChanges = events.mapNotNull { event ->
            event.data?.takeIf { it.isJsonObject }?.let { runCatching { ResourceUpdate(Gson()).apply { parse(event.itemId, it.asJsonObject) }.result }.getOrNull() }
        }
        // True for any event, not only for resource changes, so it can be true while
        // resourceChanges is empty.
        return events.isNotEmpty()
    }

    override fun getUserMessages(userId: Long, sid: String): List<UserNotificationModel> {
        // Asks for the user item by id, with MODE_ADD and the messages flag.
        val spec = JsonArray().apply { add(spec(userId, USER_MESSAGES_FLAGS, MODE_ADD)) }
        @Suppress("UNCHECKED_CAST")
        return call(UPDATE_DATA_FLAGS, JsonObject().apply { add("spec", spec) }, UserMessagesParser(Gson()), sid) as List<UserNotificationModel>
    }

    override fun updateUserProperty(userId: Long, name: String, value: String, sid: String) {
        val params = JsonObject().apply {
            addProperty("itemId", userId)
            addProperty("name", name)
            addProperty("value", value)
        }
        // The parser's result is discarded; only the error check matters here.
        call(UPDATE_PROPERTY, params, ErrorParser(Gson()), sid)
    }

    override fun getResources(sid: String): List<ResourceData> {
        val spec = JsonArray().apply {
            add(JsonObject().apply {
                addProperty("type", "type")
                addProperty("data", "avl_resource")
                // RESOURCE_FLAGS works out to 0x83001, which includes both geofence bits of
                // ResourcesFlag.
                addProperty("flags", RESOURCE_FLAGS)
                addProperty("mode", 0)
            })
        }
        @Suppress("UNCHECKED_CAST")
        return call(UPDATE_DATA_FLAGS, JsonObject().apply { add("spec", spec) }, ResourceParser(Gson(), 0), sid) as List<ResourceData>
    }

    /** One call in a batch: its answer, or the server's error. */
    private fun call(svc: String, params: JsonObject, parser: ResponseParser<*>, sid: String): Any? {
        val batch = checkError(batchApi.batch(urlHelper.apiUrl, BatchBuilder().add(svc, params, parser), sid))
        // The !! throws if the batch has no answer under svc.
        return checkError(batch.getResponseBySVC(svc)!!)
    }

    companion object {
        private const val UPDATE_PROPERTY = "item/update_custom_property"
        private const val UPDATE_DATA_FLAGS = "core/update_data_flags"
        /** The user's info messages. */
        private const val USER_MESSAGES_FLAGS = 0x200
        /** Base data, report templates, geofences and their groups. */
        private const val RESOURCE_FLAGS = 0x1 or 0x2000 or 0x1000 or 0x80000
    }
}
