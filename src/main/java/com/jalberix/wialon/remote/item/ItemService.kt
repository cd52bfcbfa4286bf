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
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.api.item.ItemApi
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
        val spec = JsonArray().apply {
            listOf("avl_unit", "avl_unit_group").forEach { type ->
                add(JsonObject().apply {
                    addProperty("type", "type")
                    addProperty("data", type)
                    addProperty("flags", ITEM_FLAGS)
                    addProperty("mode", 0)
                })
            }
        }
        val builder = BatchBuilder().add(UPDATE_DATA_FLAGS, JsonObject().apply { add("spec", spec) },
            UpdateSessionItemsParser(Gson(), urlHelper.apiUrl))
        val batch = checkError(batchApi.batch(urlHelper.apiUrl, builder, sid))
        @Suppress("UNCHECKED_CAST")
        val items = checkError(batch.getResponseBySVC(UPDATE_DATA_FLAGS)!!) as Map<ItemType, List<Item>>
        return ItemsData(
            items[ItemType.AVL_UNIT].orEmpty().toAppUnitDataList(),
            items[ItemType.AVL_UNIT_GROUP].orEmpty().toGroupDataList()
        )
    }

    override fun getUnitsState(unitIds: List<Long>, sid: String) =
        checkError(itemApi.getUnitsState(urlHelper.apiUrl, JsonObject().apply {
            add("unitIds", Gson().toJsonTree(unitIds))
        }.toString(), sid)).states.map { (id, state) -> state.toData(id) }

    override var resourceChanges = listOf<ResourceData>()
        private set

    override fun hasChanges(sid: String): Boolean {
        val events = checkError(itemApi.getAvlEvents(urlHelper.apiUrl, sid)).events.orEmpty()
        resourceChanges = events.mapNotNull { event ->
            event.data?.takeIf { it.isJsonObject }?.let { runCatching { ResourceUpdate(Gson()).apply { parse(event.itemId, it.asJsonObject) }.result }.getOrNull() }
        }
        return events.isNotEmpty()
    }

    override fun getUserMessages(userId: Long, sid: String): List<UserNotificationModel> {
        val spec = JsonArray().apply {
            add(JsonObject().apply {
                addProperty("type", "id")
                addProperty("data", userId)
                addProperty("flags", USER_MESSAGES_FLAGS)
                addProperty("mode", 1)
            })
        }
        val builder = BatchBuilder().add(UPDATE_DATA_FLAGS, JsonObject().apply { add("spec", spec) }, UserMessagesParser(Gson()))
        val batch = checkError(batchApi.batch(urlHelper.apiUrl, builder, sid))
        @Suppress("UNCHECKED_CAST")
        return checkError(batch.getResponseBySVC(UPDATE_DATA_FLAGS)!!) as List<UserNotificationModel>
    }

    override fun updateUserProperty(userId: Long, name: String, value: String, sid: String) {
        val params = JsonObject().apply {
            addProperty("itemId", userId)
            addProperty("name", name)
            addProperty("value", value)
        }
        val batch = checkError(batchApi.batch(urlHelper.apiUrl, BatchBuilder().add(UPDATE_PROPERTY, params, ErrorParser(Gson())), sid))
        checkError(batch.getResponseBySVC(UPDATE_PROPERTY)!!)
    }

    override fun getResources(sid: String): List<ResourceData> {
        val spec = JsonArray().apply {
            add(JsonObject().apply {
                addProperty("type", "type")
                addProperty("data", "avl_resource")
                addProperty("flags", RESOURCE_FLAGS)
                addProperty("mode", 0)
            })
        }
        val builder = BatchBuilder().add(UPDATE_DATA_FLAGS, JsonObject().apply { add("spec", spec) }, ResourceParser(Gson(), 0))
        val batch = checkError(batchApi.batch(urlHelper.apiUrl, builder, sid))
        @Suppress("UNCHECKED_CAST")
        return checkError(batch.getResponseBySVC(UPDATE_DATA_FLAGS)!!) as List<ResourceData>
    }

    companion object {
        private const val UPDATE_PROPERTY = "item/update_custom_property"
        private const val UPDATE_DATA_FLAGS = "core/update_data_flags"
        /** Base data, custom properties, commands, last message and position, sensors. */
        private const val ITEM_FLAGS = 0x1 or 0x8 or 0x200 or 0x400 or 0x1000
        /** The user's info messages. */
        private const val USER_MESSAGES_FLAGS = 0x200
        /** Base data, report templates, geofences and their groups. */
        private const val RESOURCE_FLAGS = 0x1 or 0x2000 or 0x1000 or 0x80000
    }
}
