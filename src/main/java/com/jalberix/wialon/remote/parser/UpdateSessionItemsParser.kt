/*
 * Parses an array of item entries into lists grouped by ItemType, or returns the parsed error.
 * Entries whose "d" is JSON null are skipped; the rest go through parseItem with the endpoint and
 * optional unit id. Unit groups get their own list, and every other class is stored as a unit.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.Item

class UpdateSessionItemsParser(gson: Gson, val endpoint: String, val unitId: Long? = null) :
  ResponseParser<Map<ItemType, List<Item>>>(gson) {

  override fun parse(je: JsonElement?): RemoteResponse<Map<ItemType, List<Item>>> {
    parseError(je)?.let { return RemoteResponse(it) }

    val items = mutableMapOf<ItemType, MutableList<Item>>()
    for (element in je!!.asJsonArray) {
      val child = element.asJsonObject.get("d")
      if (child.isJsonNull) {
        continue
      }
      val item = parseItem(gson, child.asJsonObject, endpoint, unitId)
      // Any class other than a unit group, including unknown ones, is filed under AVL_UNIT.
      when (item.cls) {
        ItemType.AVL_UNIT.cls -> put(items, ItemType.AVL_UNIT, item)
        ItemType.AVL_UNIT_GROUP.cls -> put(items, ItemType.AVL_UNIT_GROUP, item)
        else -> put(items, ItemType.AVL_UNIT, item)
      }
    }
    return RemoteResponse(items)
  }

  private fun put(
    items: MutableMap<ItemType, MutableList<Item>>,
    itemType: ItemType,
    item: Item
  ) {
    // Lists are created on first use, so the result holds keys only for types actually seen.
    if (!items.containsKey(itemType)) {
      items[itemType] = mutableListOf()
    }
    items[itemType]!!.add(item)
  }
}
