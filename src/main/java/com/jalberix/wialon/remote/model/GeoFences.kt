/*
 * Gson-mapped geofences and geofence groups of a resource, keyed by short JSON names. resourceId
 * has no short JSON name and is a var, so it can be set after the object is built. The createEmpty
 * factories fill resourceId in for deleted entries and leave every other field blank.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/** A geofence of a resource ("zl"): its name, icon, description, type and bounds. */
class GeoFence(
    @SerializedName("id") val id: Long,
    var resourceId: Long,
    @SerializedName("n") val name: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("d") val description: String,
    @SerializedName("t") val type: Int,
    @SerializedName("b") val bounds: GeoFenceRect
) {
    companion object {
        /** A deleted geofence: its id only. */
        fun createEmpty(id: Int, resourceId: Long) = GeoFence(id.toLong(), resourceId, "", "", "", 0, GeoFenceRect(0.0, 0.0, 0.0, 0.0, 0.0, 0.0))
    }
}

/**
 * Bounds as minimum and maximum corners plus a centre, each split into x and y.
 */
class GeoFenceRect(
    @SerializedName("min_x") val minX: Double,
    @SerializedName("min_y") val minY: Double,
    @SerializedName("max_x") val maxX: Double,
    @SerializedName("max_y") val maxY: Double,
    @SerializedName("cen_x") val cenX: Double,
    @SerializedName("cen_y") val cenY: Double
)

/** A geofence group of a resource ("zg"): its name and member geofences. */
class GeoFencesGroup(
    @SerializedName("id") val id: Long,
    var resourceId: Long,
    @SerializedName("n") val name: String,
    @SerializedName("zns") val geoFences: List<Long>?
) {
    companion object {
        /**
         * Works like GeoFence.createEmpty: the name is empty and the member list is null, so only
         * id and resourceId carry meaning. The Int id is widened to Long.
         */
        fun createEmpty(id: Int, resourceId: Long) = GeoFencesGroup(id.toLong(), resourceId, "", null)
    }
}
