/*
 * Scans a JSON array for objects carrying a "trips" or "ignition" object and combines what it
 * finds into one UnitState. Non-object elements are skipped, and a later matching element
 * overwrites an earlier one. An object holding both keys contributes only its trips, since the
 * first matching branch wins. Either field stays null when no matching element appears.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.model.Trip
import com.jalberix.wialon.remote.model.UnitState

fun parseUnitState(gson: Gson, ja: JsonArray): UnitState {
    var trip: Trip? = null
    var ignition: Boolean? = null
    for (element in ja) {
        if (!element.isJsonObject) continue
        val jo = element.asJsonObject
        when {
            jo.has("trips") && jo.get("trips").isJsonObject -> trip =
                parseTrips(gson, jo.get("trips").asJsonObject)
            jo.has("ignition") && jo.get("ignition").isJsonObject -> ignition =
                parseIgnition(jo.get("ignition").asJsonObject)
        }
    }

    return UnitState().apply {
        this.trip = trip
        this.ignition = ignition
    }
}

private fun parseTrips(gson: Gson, jo: JsonObject): Trip {
    return gson.fromJson(jo, object : TypeToken<Trip>() {}.type)
}

private fun parseIgnition(jo: JsonObject): Boolean? {
    var ignition: Boolean? = null
    // Keys are sorted numerically, so "5" comes before "12", and each must parse as a Long; the
    // first entry with a "value" decides the result, any non-zero value giving true.
    for ((_, value) in jo.entrySet().sortedBy { it.key.toLong() }) {
        if (value !is JsonObject || !value.has("value")) {
            continue
        }
        // the special value leaves the ignition state unknown
        ignition = value.get("value").asDouble.let {
            when (it) {
                -348201.3876 -> null
                else -> it != 0.0
            }
        }
        break
    }
    return ignition
}
