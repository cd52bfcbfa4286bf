/*
 * Collects group changes from item events across repeated parse calls. A "d" event records the
 * item id in deletedGroups. A "u" event whose data object holds a "u" array records its unit ids
 * in updatedGroups. Any other event is ignored.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.remote.model.ItemEvent

class GroupUpdate(
    private val gson: Gson
) {

    val deletedGroups = mutableListOf<Long>()
    val updatedGroups = mutableListOf<GroupData>()

    fun parse(event: ItemEvent) {
        when (event.type) {
            "d" -> deletedGroups.add(event.itemId)
            "u" -> {
                val jo = event.data

                if (jo != null && jo.isJsonObject && jo.asJsonObject.has("u")) {
                    val value = jo.asJsonObject["u"]

                    if (value.isJsonArray) {
                        // The name and icon are left empty, so only the id and unit ids carry
                        // data; each array element must be numeric, because asLong throws
                        // otherwise.
                        updatedGroups.add(
                            GroupData(
                                id = event.itemId,
                                name = "",
                                iconUrl = "",
                                unitIds = jo.asJsonObject["u"].asJsonArray.map { it.asLong }
                            )
                        )
                    }
                }
            }
        }
    }
}
