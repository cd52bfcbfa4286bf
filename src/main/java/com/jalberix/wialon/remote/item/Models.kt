/*
 * Gson models of item answers.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.annotations.SerializedName
import com.jalberix.wialon.remote.model.ItemEvent
import com.jalberix.wialon.remote.model.UnitState

/** An avl_evts answer: the server time (s) and the item changes since the last call. */
class ItemEventsResponse(
    @SerializedName("tm") val time: Long,
    @SerializedName("events") val events: List<ItemEvent>?
)

/**
 * Child types of the same shape sit in items, so profile types form a tree; all text fields
 * default to empty.
 */
class ProfileType(var key: String = "", var name: String = "", var comment: String = "") {
    var items: List<ProfileType> = emptyList()
}

/**
 * The states are keyed by unit id.
 */
class UnitsStateResponse(val states: Map<Long, UnitState>)
