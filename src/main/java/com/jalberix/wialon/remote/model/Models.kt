/*
 * Gson-mapped parts of an item: its last position, sensors, profile fields, last message, video
 * channels and account features. Position's numeric fields start at 0, so a missing key there
 * reads the same as a real zero. Most other fields start null.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** A unit's last position: time (s), latitude, longitude, altitude, speed, course, satellites. */
class Position {
    @SerializedName("t") var time: Long = 0
    @SerializedName("y") var latitude: Double = 0.0
    @SerializedName("x") var longitude: Double = 0.0
    @SerializedName("z") var altitude: Double = 0.0
    @SerializedName("s") var speed: Int = 0
    @SerializedName("c") var course: Int = 0
    @SerializedName("sc") var satellitesCount: Int = 0
    /**
     * Unlike the other Position fields, this one is null when absent rather than 0.
     */
    @SerializedName("f") var flag: Long? = null
}

class Sensor {
    @SerializedName("id") var id: Long = 0
    @SerializedName("n") var name: String? = null
    @SerializedName("t") var type: String? = null
    @SerializedName("d") var description: String? = null
    @SerializedName("m") var metrics: String? = null
    @SerializedName("p") var parameter: String? = null
    @SerializedName("f") var flags: Int = 0
    @SerializedName("c") var configuration: String? = null
}

class ProfileField {
    @SerializedName("id") var id: Int = 0
    @SerializedName("n") var name: String? = null
    @SerializedName("v") var value: String? = null
}

/** The unit's last message: time (s) and its parameters. */
class MessageModel {
    @SerializedName("t") var time: Long = 0
    /**
     * Kept as a raw JsonObject, so the parameter names and value types are not fixed here.
     */
    @SerializedName("p") var parameters: JsonObject? = null
}

class VideoParams {
    @SerializedName("channels") var channels: List<Int>? = null
}

class MobileAppModel(val id: Long?)

class Features {
    var unlim: Boolean? = null
    var allowedServices: HashMap<String, Int>? = null
}
