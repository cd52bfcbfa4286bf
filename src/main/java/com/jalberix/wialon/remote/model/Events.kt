/*
 * Gson-mapped shapes for server events: an item change keyed by short JSON names, a unit's current
 * value, and its trip state. Every Trip and TripPoint field is nullable and starts null, so a key
 * missing from the JSON leaves its field null rather than zero. Trip reuses TripPoint for both
 * ends.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** A change of an item from avl_evts: "u" (updated, data holds what changed) or "d" (deleted). */
class ItemEvent(
    @SerializedName("t") val type: String,
    @SerializedName("i") val itemId: Long,
    @SerializedName("d") val data: JsonElement?
)

/** A current value of a unit: its name and formatted value. */
class UnitEvent(val key: String, val value: String)

/** A unit's trip state: the current trip or stop ("from" where it began, "to" where it is). */
class UnitState {
    var trip: Trip? = null
    var ignition: Boolean? = null
}

/**
 * A trip or a stop: state 1 moving, 0 standing; from/to with time (s) and position; speeds and
 * distances; a history trip also has its track as an encoded polyline.
 */
class Trip {
    /**
     * Only 1 and 0 are described above; any other number is kept as read.
     */
    @SerializedName("state") var state: Int? = null
    @SerializedName("from") var from: TripPoint? = null
    @SerializedName("to") var to: TripPoint? = null
    @SerializedName("max_speed") var maxSpeed: Int? = null
    @SerializedName("curr_speed") var currSpeed: Int? = null
    @SerializedName("avg_speed") var avgSpeed: Int? = null
    @SerializedName("distance") var distance: Double? = null
    @SerializedName("odometer") var odometer: Double? = null
    @SerializedName("course") var course: Int? = null
    @SerializedName("altitude") var altitude: Double? = null
    @SerializedName("track") var track: String? = null
}

class TripPoint {
    /**
     * Seconds. Here y maps to latitude and x to longitude, the same as in Position.
     */
    @SerializedName("t") var time: Long? = null
    @SerializedName("y") var latitude: Double? = null
    @SerializedName("x") var longitude: Double? = null
}
