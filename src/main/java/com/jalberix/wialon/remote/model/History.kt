/*
 * Gson-mapped history intervals of a unit: fuel jumps, speeding, ignition periods and fuel sensor
 * summaries. Each interval reuses TripPoint for its from, to and diff points, so times are in
 * seconds and positions are latitude and longitude. Every field is nullable except sensorId, which
 * starts at 0.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A jump of a fuel level sensor (lls): a filling (value > 0) or a theft (value < 0), in litres;
 * diff is where and when the jump was seen.
 */
class Lls {
    @SerializedName("from") var from: TripPoint? = null
    @SerializedName("to") var to: TripPoint? = null
    @SerializedName("diff") var diff: TripPoint? = null
    /**
     * The sign gives the kind: 12.5 is a filling of 12.5 litres, and -8.0 is a theft of 8 litres.
     */
    @SerializedName("value") var value: Double? = null
}

/** A time above the speed limit (km/h): its track, top speed and where (diff) it was reached. */
class Speeding {
    @SerializedName("from") var from: TripPoint? = null
    @SerializedName("to") var to: TripPoint? = null
    @SerializedName("diff") var diff: TripPoint? = null
    @SerializedName("max_speed") var maxSpeed: Int? = null
    @SerializedName("limit") var limit: Int? = null
    @SerializedName("distance") var distance: Double? = null
    @SerializedName("track") var track: String? = null
}

/** A time with the ignition on; sensorId is the key of its section. */
class Ignition {
    @SerializedName("from") var from: TripPoint? = null
    @SerializedName("to") var to: TripPoint? = null
    /**
     * Has no short JSON name and stays 0 until it is set.
     */
    var sensorId: Long = 0
}

/** A fuel sensor's levels (l) at the start and end of an interval and what was used in it. */
class FuelSensorSummary {
    @SerializedName("name") var name: String? = null
    @SerializedName("initial") var initial: Double? = null
    @SerializedName("final") var final: Double? = null
    @SerializedName("consumed") var consumed: Double? = null
}
