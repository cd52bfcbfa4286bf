// Stand-in tracking server (see TrackingServer.kt): the templates of the commands a unit takes, by
// command type, and the commands sent to units, kept in "sentCommands".
package server

import com.google.gson.JsonObject

/** The unit the user asked for, by this key of the params. */
private fun TrackingServer.askedUnit(call: Call, key: String): JsonObject {
    call.user
    return knownUnit(call.params, key)
}

internal fun TrackingServer.registerCommands() {
    services["core/get_hw_cmds"] = { call ->
        val templates = data.getAsJsonObject("commandTemplates")
        JsonObject().apply {
            askedUnit(call, "unitId").getAsJsonArray("cmds").map { it.asJsonObject["c"].asString }.distinct()
                .forEach { type -> templates[type]?.let { add(type, it) } }
        }
    }
    // A unit refuses a command it doesn't take.
    services["unit/exec_cmd"] = { call ->
        val unit = askedUnit(call, "itemId")
        val name = call.params["commandName"]?.asString
        val command = unit.getAsJsonArray("cmds").map { it.asJsonObject }.firstOrNull { it["n"].asString == name }
            ?: throw ServerError(4)
        data.getAsJsonArray("sentCommands").add(JsonObject().apply {
            add("unit", unit["id"])
            add("n", command["n"])
            add("c", command["c"])
            add("p", call.params["param"])
            addProperty("t", now())
        })
        JsonObject()
    }
}
