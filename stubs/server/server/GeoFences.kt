// Stand-in tracking server (see TrackingServer.kt): the resources' geofences ("zl": a line, polygon
// or circle of points "p", "w" the line's width or the circle's radius, in the resource's measure
// "mu") and geofence groups ("zg"); their area, perimeter and bounds computed from the shape, the
// geofences that hold a point, the session's zones layer, and the address of a place (the nearest
// of the data's "places").
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** The access to a resource that lets a user change its geofences. */
private const val EDIT_ZONES = 0x2000000L
/** The flag of get_zone_data that asks for the points. */
private const val WITH_POINTS = 0x8
private const val EARTH = 6371000.0

private fun JsonObject.zones(): JsonObject = getAsJsonObject("zl")

/** Metres in the resource's unit of length: metres for measures 0 and 3, else feet. */
private fun JsonObject.unit() = if (this["mu"].asInt.let { it == 0 || it == 3 }) 1.0 else 0.3048

/** A geofence's shape in metres: its points (latitude, longitude) and w (a line's width or a circle's radius). */
private class Shape(zone: JsonObject, unit: Double) {
    val type = zone["t"].asInt
    val points = zone.getAsJsonArray("p").map { it.asJsonObject.let { p -> p["y"].asDouble to p["x"].asDouble } }
    val w = (if (type == 3) zone.getAsJsonArray("p")[0].asJsonObject["r"].asDouble else zone["w"]?.asDouble ?: 0.0) * unit

    /** East and north of the first point, in metres, for points near it. */
    fun local(p: Pair<Double, Double>) = Math.toRadians(p.second - points[0].second) * EARTH * cos(Math.toRadians(points[0].first)) to
        Math.toRadians(p.first - points[0].first) * EARTH

    val length get() = points.zipWithNext().sumOf { (a, b) -> distance(a, b) }

    val area get() = when (type) {
        3 -> PI * w * w
        2 -> points.map(::local).let { xy -> abs(xy.indices.sumOf { i -> xy[i].first * xy[(i + 1) % xy.size].second - xy[(i + 1) % xy.size].first * xy[i].second }) / 2 }
        else -> length * w
    }

    val perimeter get() = when (type) {
        3 -> 2 * PI * w
        2 -> length + distance(points.last(), points.first())
        else -> 2 * (length + w)
    }

    /** min_x, min_y, max_x, max_y, cen_x, cen_y (x: longitude, y: latitude). */
    val bounds: JsonObject get() {
        val (lat, lon) = points[0]
        val latitudes = if (type == 3) listOf(lat - Math.toDegrees(w / EARTH), lat + Math.toDegrees(w / EARTH)) else points.map { it.first }
        val longitudes = if (type == 3) Math.toDegrees(w / EARTH / cos(Math.toRadians(lat))).let { listOf(lon - it, lon + it) } else points.map { it.second }
        return JsonObject().apply {
            addProperty("min_x", longitudes.minOrNull()!!)
            addProperty("min_y", latitudes.minOrNull()!!)
            addProperty("max_x", longitudes.maxOrNull()!!)
            addProperty("max_y", latitudes.maxOrNull()!!)
            addProperty("cen_x", if (type == 3) lon else (longitudes.minOrNull()!! + longitudes.maxOrNull()!!) / 2)
            addProperty("cen_y", if (type == 3) lat else (latitudes.minOrNull()!! + latitudes.maxOrNull()!!) / 2)
        }
    }

    /** A circle holds what is within its radius, a polygon what is inside it, a line what is within half its width. */
    fun contains(p: Pair<Double, Double>) = when (type) {
        3 -> distance(points[0], p) <= w
        2 -> points.map(::local).let { xy ->
            val (x, y) = local(p)
            xy.indices.count { i ->
                val (x1, y1) = xy[i]
                val (x2, y2) = xy[(i + 1) % xy.size]
                (y1 > y) != (y2 > y) && x < x1 + (y - y1) / (y2 - y1) * (x2 - x1)
            } % 2 == 1
        }
        else -> points.map(::local).zipWithNext().any { (a, b) -> segmentDistance(local(p), a, b) <= w / 2 }
    }
}

/** The great-circle distance between two places (latitude, longitude), in metres. */
internal fun distance(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
    val h = sin(Math.toRadians(b.first - a.first) / 2).pow(2) +
        cos(Math.toRadians(a.first)) * cos(Math.toRadians(b.first)) * sin(Math.toRadians(b.second - a.second) / 2).pow(2)
    return 2 * EARTH * asin(sqrt(h))
}

private fun segmentDistance(p: Pair<Double, Double>, a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
    val (dx, dy) = b.first - a.first to b.second - a.second
    val t = if (dx == 0.0 && dy == 0.0) 0.0 else (((p.first - a.first) * dx + (p.second - a.second) * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
    return sqrt((p.first - a.first - t * dx).pow(2) + (p.second - a.second - t * dy).pow(2))
}

/** Whether the resource's geofence holds the place. */
private fun holds(resource: JsonObject, zone: JsonObject, latitude: Double, longitude: Double) =
    Shape(zone, resource.unit()).contains(latitude to longitude)

internal fun TrackingServer.registerGeoFences() {
    resources.forEach { resource -> resource.zones().entrySet().forEach { it.value.asJsonObject.add("b", Shape(it.value.asJsonObject, resource.unit()).bounds) } }
    /** The zones layer of each session. */
    val layers = mutableMapOf<String, JsonObject>()

    fun JsonObject.value(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }
    fun changed(resource: JsonObject, key: String, id: Long, item: JsonObject?) = changes.add(resource["id"].asLong to JsonObject().apply {
        add(key, JsonArray().apply { add(id); add(item ?: JsonNull.INSTANCE) })
    })

    services["resource/get_zone_data"] = { call ->
        val resource = resource(call, call.params["itemId"]?.asLong)
        val ids = call.params.getAsJsonArray("col")?.map { it.asString }
        val withPoints = (call.params["flags"]?.asInt ?: 0) and WITH_POINTS != 0
        JsonArray().apply {
            resource.zones().entrySet().filter { ids == null || it.key in ids }.map { it.value.asJsonObject }.forEach { zone ->
                val shape = Shape(zone, resource.unit())
                add(JsonObject().apply {
                    listOf("id", "n", "d", "c", "min", "max", "f", "t", "w", "b").forEach { add(it, zone[it]) }
                    add("rid", resource["id"])
                    addProperty("ar", shape.area / resource.unit().pow(2))
                    addProperty("pr", shape.perimeter / resource.unit())
                    if (withPoints) add("p", zone["p"])
                })
            }
        }
    }
    services["resource/update_zone"] = { call ->
        val params = call.params
        val resource = resource(call, params["itemId"]?.asLong, EDIT_ZONES)
        val zones = resource.zones()
        val mode = params["callMode"]?.asString
        val id = if (mode == "create") (zones.keySet().maxOfOrNull { it.toLong() } ?: 0) + 1 else params["id"]?.asLong ?: throw ServerError(4)
        val old = zones["$id"]?.asJsonObject
        if (mode != "create" && old == null) throw ServerError(4)
        when (mode) {
            "delete" -> {
                zones.remove("$id")
                resource.getAsJsonObject("zg").entrySet().forEach { (_, group) -> group.asJsonObject.getAsJsonArray("zns").remove(JsonPrimitive(id)) }
                changed(resource, "zlu", id, null)
                JsonArray().apply { add(id); add(JsonNull.INSTANCE) }
            }
            "create", "update" -> {
                // A copy takes what the call does not tell from the geofence it copies.
                val source = old ?: params.value("oldZoneId")?.let { resource(call, params["oldItemId"]?.asLong).zones()[it.asString]?.asJsonObject ?: throw ServerError(4) }
                val zone = JsonObject().apply {
                    addProperty("id", id)
                    listOf("n", "d", "t", "w", "f", "c", "p", "min", "max", "icon").forEach { key -> (params.value(key) ?: source?.value(key))?.let { add(key, it) } }
                    if (value("d") == null) addProperty("d", "")
                    if (value("icon") == null) addProperty("icon", "")
                }
                val points = zone.value("p")?.asJsonArray
                if (zone.value("n")?.asString.isNullOrBlank() || zone.value("t") == null || points == null || points.size() == 0 ||
                    zone["t"].asInt == 3 && points[0].asJsonObject["r"].asDouble <= 0) throw ServerError(4)
                zone.add("b", Shape(zone, resource.unit()).bounds)
                zones.add("$id", zone)
                changed(resource, "zlu", id, zone)
                JsonArray().apply { add(id); add(zone) }
            }
            else -> throw ServerError(4)
        }
    }
    services["resource/update_zones_group"] = { call ->
        val params = call.params
        val resource = resource(call, params["itemId"]?.asLong, EDIT_ZONES)
        val id = params["id"]?.asLong
        val group = resource.getAsJsonObject("zg")["$id"]?.asJsonObject
        if (params["callMode"]?.asString != "update" || group == null) throw ServerError(4)
        val members = params.getAsJsonArray("zns") ?: throw ServerError(4)
        if (members.any { !resource.zones().has(it.asString) }) throw ServerError(4)
        params.value("n")?.let { group.add("n", it) }
        params.value("d")?.let { group.add("d", it) }
        group.add("zns", members)
        changed(resource, "zgu", id!!, group)
        JsonArray().apply { add(id); add(group) }
    }
    services["resource/get_zones_by_point"] = { call ->
        val spec = call.params.getAsJsonObject("spec")
        val (latitude, longitude) = spec["lat"].asDouble to spec["lon"].asDouble
        JsonObject().apply {
            spec.getAsJsonObject("zoneId").entrySet().forEach { (resourceId, ids) ->
                val resource = resource(call, resourceId.toLong())
                val asked = ids.asJsonArray.map { it.asString }
                add(resourceId, JsonArray().apply {
                    resource.zones().entrySet().filter { (asked.isEmpty() || it.key in asked) && holds(resource, it.value.asJsonObject, latitude, longitude) }
                        .forEach { add(it.key.toLong()) }
                })
            }
        }
    }
    services["render/create_zones_layer"] = { call ->
        val zones = call.params.getAsJsonObject("zones").entrySet().flatMap { (resourceId, ids) ->
            val resource = resource(call, resourceId.toLong())
            ids.asJsonArray.mapNotNull { resource.zones()[it.asString]?.asJsonObject?.getAsJsonObject("b") }
        }
        layers[call.sid!!] = call.params
        JsonObject().apply {
            add("name", call.params["layerName"])
            add("bounds", JsonArray().apply {
                if (zones.isNotEmpty()) listOf("min_y" to false, "min_x" to false, "max_y" to true, "max_x" to true).forEach { (key, max) ->
                    add(zones.map { it[key].asDouble }.let { if (max) it.maxOrNull()!! else it.minOrNull()!! })
                }
            })
        }
    }
    services["render/remove_layer"] = { call ->
        call.user
        layers.remove(call.sid)
        JsonObject()
    }
    services["gis/geocode"] = { call ->
        call.user
        val places = data.getAsJsonArray("places")?.map { it.asJsonObject }.orEmpty()
        JsonArray().apply {
            call.params.getAsJsonArray("coords").map { it.asJsonObject }.forEach { place ->
                val at = place["lat"].asDouble to place["lon"].asDouble
                add(places.minByOrNull { distance(at, it["y"].asDouble to it["x"].asDouble) }?.get("n")?.asString ?: "")
            }
        }
    }
}
