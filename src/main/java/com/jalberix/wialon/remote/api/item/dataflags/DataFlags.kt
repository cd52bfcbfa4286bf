/*
 * Builds the spec objects of core/update_data_flags: each names one item by id, with a flag mask
 * and a mode. getUpdateInfoDataFlagsSpec pairs an add for one unit with an optional remove for
 * another.
 */
package com.jalberix.wialon.remote.api.item.dataflags

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Base data, custom fields, commands, last message and position, sensors. */
internal const val BASE_FLAGS = 0x1 or 0x8 or 0x200 or 0x400 or 0x1000
/** Admin fields, counters, last message parameters, connection status, profile fields. */
private const val EXTENDED_FLAGS = 0x80 or 0x2000 or 0x200000 or 0x400000 or 0x1000000
internal const val MODE_ADD = 1
private const val MODE_REMOVE = 2

/**
 * The spec of core/update_data_flags that gives addUnit all its data and takes the extended data
 * off removeUnit, which stays in the session with its base data.
 */
fun getUpdateInfoDataFlagsSpec(addUnit: Long, removeUnit: Long?) = JsonArray().apply {
    // The add always comes first in the array. With addUnit 5 and no removeUnit the result is one
    // object: type "id", data 5, flags 0x1603689 (BASE_FLAGS 0x1609 or EXTENDED_FLAGS 0x1602080)
    // and mode 1.
    add(spec(addUnit, BASE_FLAGS or EXTENDED_FLAGS, MODE_ADD))
    removeUnit?.let { add(spec(it, EXTENDED_FLAGS, MODE_REMOVE)) }
}

internal fun spec(unitId: Long, flags: Int, mode: Int) = JsonObject().apply {
    addProperty("type", "id")
    addProperty("data", unitId)
    addProperty("flags", flags)
    addProperty("mode", mode)
}
