// Stand-in tracking server (see TrackingServer.kt): the session's units and groups, their trip
// states and the user's info messages. Times in the data file that are 0 or less count from now.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonNull

import com.google.gson.JsonObject

val TrackingServer.units: List<JsonObject> get() = data.getAsJsonArray("units").map { it.asJsonObject }
val TrackingServer.groups: List<JsonObject> get() = data.getAsJsonArray("groups").map { it.asJsonObject }

fun TrackingServer.unit(id: Long) = units.first { it["id"].asLong == id }

/** A unit reports a new position now: it is kept and told to every session. */
fun TrackingServer.moveUnit(id: Long, latitude: Double, longitude: Double) = synchronized(this) {
    val unit = unit(id)
    unit.getAsJsonObject("pos").apply {
        addProperty("y", latitude)
        addProperty("x", longitude)
        addProperty("t", now())
    }
    unit.getAsJsonObject("lmsg").addProperty("t", now())
    changes.add(id to JsonObject().apply {
        add("pos", unit["pos"])
        add("lmsg", unit["lmsg"])
    })
}

internal fun TrackingServer.registerItems() {
    val loaded = now()
    (units.flatMap { listOf(it.getAsJsonObject("pos"), it.getAsJsonObject("lmsg")) } +
        units.mapNotNull { it.getAsJsonObject("trip") }.flatMap { listOf(it.getAsJsonObject("from"), it.getAsJsonObject("to")) } +
        users.flatMap { user -> user.getAsJsonObject("item").getAsJsonObject("usnf")?.entrySet()?.map { it.value.asJsonObject }.orEmpty() }
    ).filterNotNull().forEach { if (it["t"].asLong <= 0) it.addProperty("t", loaded + it["t"].asLong) }

    services["core/update_data_flags"] = { call ->
        call.user
        JsonArray().apply {
            call.params.getAsJsonArray("spec").map { it.asJsonObject }.forEach { spec ->
                val found: List<JsonObject> = when (spec["type"].asString) {
                    "type" -> when (spec["data"].asString) {
                        "avl_unit" -> units
                        "avl_unit_group" -> groups
                        "avl_resource" -> resourcesOf(call.user)
                        else -> throw ServerError(4)
                    }
                    "id" -> (units + groups + users.map { it.getAsJsonObject("item") }).filter { it["id"].asLong == spec["data"].asLong }
                    else -> throw ServerError(4)
                }
                found.forEach { item ->
                    add(JsonObject().apply {
                        addProperty("i", item["id"].asLong)
                        // Mode 2 takes the flags off: the item's data is not sent.
                        if (spec["mode"]?.asInt == 2) { add("d", JsonNull.INSTANCE); addProperty("f", 0); return@apply }
                        // Any mode but 2 sets exactly the flags given, and mode 2 clears all of
                        // them whatever flags it names, whereas the real server adds the flags in
                        // mode 1 and takes off only the named ones in mode 2.
                        add("d", item.deepCopy().apply { remove("trip"); remove("ignition"); withFlags(spec["flags"].asLong) })
                        add("f", spec["flags"])
                    })
                }
            }
        }
    }
    services["item/update_custom_property"] = { call ->
        val id = call.params["itemId"].asLong
        if (id != call.user["item"].asJsonObject["id"].asLong) throw ServerError(7)
        call.user.getAsJsonObject("item").getAsJsonObject("prp").addProperty(call.params["name"].asString, call.params["value"].asString)
        JsonObject().apply {
            add("n", call.params["name"])
            add("v", call.params["value"])
        }
    }
    services["unit/get_states"] = { call ->
        call.user
        JsonObject().apply {
            call.params.getAsJsonArray("unitIds").map { unit(it.asLong) }.forEach { unit ->
                add(unit["id"].asString, JsonArray().apply {
                    unit["trip"]?.let { trip -> add(JsonObject().apply { add("trips", trip) }) }
                    unit["ignition"]?.let { ignition ->
                        add(JsonObject().apply {
                            add("ignition", JsonObject().apply {
                                add("1", JsonObject().apply { addProperty("value", if (ignition.asBoolean) 1 else 0) })
                            })
                        })
                    }
                })
            }
        }
    }
}

