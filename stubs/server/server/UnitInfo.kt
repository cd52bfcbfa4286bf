// Stand-in tracking server (see TrackingServer.kt): a unit's data by the flags asked for, its
// current sensor values computed from its last message's parameters, and the drivers and trailers
// bound to it.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The value of a sensor whose parameter the last message does not hold. */
private const val UNKNOWN = -348201.3876

/** The fields that each data flag adds to a unit. */
private val fieldFlags = mapOf("flds" to 0x8L, "aflds" to 0x80L, "sens" to 0x1000L, "pflds" to 0x1000000L)
private const val PARAMETERS = 0x200000L

/** Keeps the item's fields that the flags ask for; the parameters come from its last message. */
internal fun JsonObject.withFlags(flags: Long) {
    fieldFlags.forEach { (field, flag) -> if (flags and flag == 0L) remove(field) }
    val message = getAsJsonObject("lmsg") ?: return
    if (flags and PARAMETERS != 0L) add("prms", JsonObject().apply {
        message.getAsJsonObject("p").entrySet().forEach { (name, value) ->
            add(name, JsonObject().apply { add("v", value); add("at", message["t"]) })
        }
    })
}

/** A unit sends a message with this parameter now: it is kept and told to every session. */
fun TrackingServer.setParameter(id: Long, name: String, value: Number) = synchronized(this) {
    val message = unit(id).getAsJsonObject("lmsg")
    message.getAsJsonObject("p").addProperty(name, value)
    message.addProperty("t", now())
    changes.add(id to JsonObject().apply { add("lmsg", message) })
}

internal fun TrackingServer.knownUnit(params: JsonObject, key: String) =
    units.firstOrNull { it["id"].asLong == params[key]?.asLong } ?: throw ServerError(4)

/** The items of this data key bound to the unit, by their resource, with these fields. */
private fun TrackingServer.boundTo(unit: JsonObject, key: String, vararg fields: String): JsonElement =
    JsonObject().apply {
        data.getAsJsonArray(key).map { it.asJsonObject }.filter { it["unit"].asLong == unit["id"].asLong }
            .groupBy { it["rid"].asString }.forEach { (resource, items) ->
                add(resource, JsonArray().apply {
                    items.forEach { item -> add(JsonObject().apply { fields.forEach { add(it, item[it]) } }) }
                })
            }
    }

internal fun TrackingServer.registerUnitInfo() {
    services["events/get"] = { call ->
        call.user
        val unit = knownUnit(call.params, "itemId")
        val parameters = unit.getAsJsonObject("lmsg").getAsJsonObject("p")
        val asked = call.params["eventType"]?.asString.orEmpty().split(",")
        JsonObject().apply {
            unit.getAsJsonObject("sens")?.entrySet()?.map { it.value.asJsonObject }?.forEach { sensor ->
                val section = when (sensor["t"].asString) {
                    "engine operation" -> "ignition"
                    "fuel level" -> "lls"
                    else -> "sensors"
                }
                if (section !in asked) return@forEach
                val value = parameters[sensor["p"].asString]?.asDouble ?: UNKNOWN
                val config = JsonParser.parseString(sensor["c"].asString).asJsonObject
                (getAsJsonObject(section) ?: JsonObject().also { add(section, it) }).add(sensor["id"].asString, JsonObject().apply {
                    addProperty("value", value)
                    if (section == "ignition" && value != UNKNOWN) addProperty("text_value", if (value != 0.0) "On" else "Off")
                    add("format", JsonObject().apply {
                        addProperty("value", "${value.toBigDecimal().stripTrailingZeros().toPlainString()} ${sensor["m"].asString}")
                        addProperty("custom_value", config["custom_value"]?.asString.orEmpty())
                    })
                })
            }
        }
    }
    services["resource/get_unit_drivers"] = { call ->
        call.user
        boundTo(knownUnit(call.params, "unitId"), "drivers", "id", "nm", "ph")
    }
    services["resource/get_unit_trailers"] = { call ->
        call.user
        boundTo(knownUnit(call.params, "unitId"), "trailers", "id", "nm")
    }
}
