// Stand-in tracking server (see TrackingServer.kt): the users' notification messages
// ("notificationMessages", by user id; times of 0 or less count from now) loaded a page at a time,
// the resources' notification templates ("unf") created, changed, switched on or off and deleted,
// and the push tokens of the users' devices ("mapps" of the user's item).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

/** The access bit that lets a user edit a resource's notifications. */
private const val EDIT_NOTIFICATIONS = 0x200000L
/** A template's flag: switched off. */
private const val DISABLED = 2

/** The user's notification messages, newest first. */
fun TrackingServer.messagesOf(user: JsonObject): List<JsonObject> = data.getAsJsonObject("notificationMessages")
    .getAsJsonArray(user["item"].asJsonObject["id"].asString)?.map { it.asJsonObject }.orEmpty().sortedByDescending { it["t"].asLong }

/** A message the server produced for the user now. */
fun TrackingServer.addMessage(user: JsonObject, unitId: Long, name: String, text: String) = synchronized(this) {
    val messages = data.getAsJsonObject("notificationMessages")
    val id = user["item"].asJsonObject["id"].asString
    if (!messages.has(id)) messages.add(id, JsonArray())
    messages.getAsJsonArray(id).add(JsonObject().apply {
        addProperty("t", now())
        addProperty("unit", unitId)
        addProperty("nf", name)
        addProperty("txt", text)
    })
}

internal fun TrackingServer.registerNotifications() {
    val loaded = now()
    data.getAsJsonObject("notificationMessages").entrySet().flatMap { it.value.asJsonArray }.map { it.asJsonObject }
        .forEach { if (it["t"].asLong <= 0) it.addProperty("t", loaded + it["t"].asLong) }
    /** The messages each session has loaded. */
    val loaders = mutableMapOf<String, List<JsonObject>>()

    fun message(m: JsonObject) = JsonObject().apply {
        add("t", m["t"])
        addProperty("f", 0)
        addProperty("tp", "unm")
        add("p", JsonObject().apply {
            add("uid", m["unit"])
            add("unm", unit(m["unit"].asLong)["nm"])
            listOf("txt", "nf", "y", "x").forEach { key -> m[key]?.let { add(key, it) } }
            add("tm", m["t"])
        })
    }

    services["messages/unload"] = { call ->
        call.user
        loaders.remove(call.sid)
        JsonObject().apply { addProperty("error", 0) }
    }
    services["messages/load_last"] = { call ->
        val params = call.params
        if (params["itemId"]?.asLong != call.user["item"].asJsonObject["id"].asLong) throw ServerError(7)
        val name = params["name"]?.asString
        val messages = messagesOf(call.user).filter { it["t"].asLong <= params["lastTime"].asLong && (name == null || it["nf"].asString == name) }
            .take(params["lastCount"].asInt)
        loaders[call.sid!!] = messages
        JsonObject().apply {
            addProperty("count", messages.size)
            add("messages", JsonArray().apply { messages.take(params["loadCount"].asInt).forEach { add(message(it)) } })
        }
    }
    services["messages/get_messages"] = { call ->
        call.user
        val messages = loaders[call.sid] ?: throw ServerError(4)
        val from = call.params["indexFrom"].asInt
        JsonArray().apply { messages.drop(from).take(call.params["indexTo"].asInt - from + 1).forEach { add(message(it)) } }
    }
    services["resource/get_notification_data"] = { call ->
        val ids = call.params.getAsJsonArray("col")?.map { it.asString }
        JsonArray().apply {
            resource(call, call.params["itemId"]?.asLong).getAsJsonObject("unf").entrySet().filter { ids == null || it.key in ids }.forEach { add(it.value) }
        }
    }
    services["resource/update_notification"] = { call ->
        val params = call.params
        val resource = resource(call, params["itemId"]?.asLong, EDIT_NOTIFICATIONS)
        val templates = resource.getAsJsonObject("unf")
        val mode = params["callMode"]?.asString
        val id = if (mode == "create") (templates.keySet().maxOfOrNull { it.toLong() } ?: 0) + 1 else params["id"]?.asLong ?: throw ServerError(4)
        val old = templates["$id"]?.asJsonObject
        if (mode != "create" && old == null) throw ServerError(4)
        val template: JsonElement = when (mode) {
            "delete" -> JsonNull.INSTANCE.also { templates.remove("$id") }
            "enable" -> old!!.apply { addProperty("fl", this["fl"].asInt and DISABLED.inv() or (if (params["e"]?.asInt == 1) 0 else DISABLED)) }
            "create", "update" -> JsonObject().apply {
                addProperty("id", id)
                listOf("n", "txt", "fl", "un", "trg", "act").forEach { key -> params[key]?.let { add(key, it) } }
                val items = (units + groups).map { it["id"].asLong }
                if (this["n"]?.asString.isNullOrBlank() || this["trg"]?.asJsonObject?.get("t")?.takeUnless { it.isJsonNull }?.asString.isNullOrBlank() ||
                    getAsJsonArray("un")?.any { it.asLong !in items } != false) throw ServerError(4)
                templates.add("$id", this)
            }
            else -> throw ServerError(4)
        }
        changes.add(resource["id"].asLong to JsonObject().apply { add("unfu", JsonArray().apply { add(id); add(template) }) })
        JsonArray().apply { add(id); add(template) }
    }
    services["user/update_mobile_app"] = { call ->
        val params = call.params
        val item = call.user["item"].asJsonObject
        if (!item.has("mapps")) item.add("mapps", JsonObject())
        val apps = item.getAsJsonObject("mapps")
        val key = "${params["appId"]?.asString}:${params["device"]?.asString}"
        if (params["callMode"]?.asString != "update" || params["token"]?.asString.isNullOrEmpty()) throw ServerError(4)
        val app = JsonObject().apply {
            addProperty("id", apps[key]?.asJsonObject?.get("id")?.asLong ?: (apps.size() + 1L))
            listOf("appName", "appId", "device", "token").forEach { add(it, params[it]) }
        }
        apps.add(key, app)
        JsonArray().apply { add(app["id"]); add(app) }
    }
}
