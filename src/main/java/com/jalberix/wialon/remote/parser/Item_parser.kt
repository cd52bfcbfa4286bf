/*
 * Converts the JSON of a remote item into an Item model with Gson. parseItem fills the Item one
 * field at a time, passing each short JSON key and a converter to check, and hands nested objects
 * to the other parse functions here. Most nested parsers rely on Gson with a TypeToken so that
 * generic map and list types survive. parseParameters and parseCustomProperty instead walk each
 * entry and skip any entry that lacks required keys or fails to convert.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.remote.commands.Command
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.MessageModel
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.ProfileField
import com.jalberix.wialon.remote.model.Sensor
import com.jalberix.wialon.remote.model.VideoParams

fun parseItem(gson: Gson, jo: JsonObject, hostUrl: String = "", unitId: Long? = null): Item =
    Item().apply {
        jo.run {
            // A non-null unitId takes priority, and the "id" key is read only when unitId is null.
            id = unitId ?: check("id") { it.asLong }
            resourceId = check("bact") { it.asLong }
            cls = check("cls") { it.asInt }
            uid = check("uid") { it.asString }
            // Only the &lt; and &gt; entities are turned back into angle brackets; other entities
            // stay as received.
            name = check("nm") { it.asString.replace("&lt;", "<").replace("&gt;", ">") }
            hardware = check("hw") { it.asLong }
            firstPhoneNumber = check("ph") { it.asString }
            secondPhoneNumber = check("ph2") { it.asString }
            // The host is joined to the uri with plain concatenation and no separator, so any
            // slash between them must already be present in one of the two strings.
            iconUrl = check("uri") { hostUrl + it.asString }
            changeIconCounter = check("ugi") { it.asInt }
            userAccessLevel = check("uacl") { it.asLong }
            measureSystem = check("mu") { it.asInt }
            position = check("pos") { gson.fromJson(it, Position::class.java) }
            property = check("prp") { parseProperty(gson, it.asJsonObject) }
            videoParams = check("vp") { parseVideoParams(gson, it.asJsonObject) }
            unitIds = check("u") { parseGroupItemUnitIds(gson, it) }
            mileageCounter = check("cnm") { it.asLong }
            engineHoursCounter = check("cneh") { it.asLong }
            gprsCounter = check("cnkb") { it.asLong }
            sensors = check("sens") { parseSensors(gson, it.asJsonObject) }
            customFields = check("flds") { parseCustomProperty(gson, it.asJsonObject) }
            adminFields = check("aflds") { parseCustomProperty(gson, it.asJsonObject) }
            parameters = check("prms") { parseParameters(gson, it.asJsonObject) }
            commands = check("cmds") { parseCommands(gson, it) }
            mobileAppsModels = check("mapps") { parseMobileApps(gson, it.asJsonObject) }
            netConn = check("netconn") { it.asInt }
            lastMessage = check("lmsg") { gson.fromJson(it, MessageModel::class.java) }
            profileFields = check("pflds") { parseProfileFields(gson, it.asJsonObject) }
        }
    }

/**
 * A null jo is passed straight to Gson, which returns null for a null element instead of throwing.
 */
fun parseVideoParams(gson: Gson, jo: JsonObject?) =
    gson.fromJson<VideoParams>(jo, object : TypeToken<VideoParams>() {}.type)

fun parseProfileFields(gson: Gson, jo: JsonObject): Map<Int, ProfileField> =
    gson.fromJson(jo, object : TypeToken<Map<Int, ProfileField>>() {}.type)

/**
 * An entry is kept only when its value is an object with both "v" and "at". Entries that break
 * either rule, or whose "at" is not numeric, are dropped; conversion errors are logged rather than
 * thrown.
 */
fun parseParameters(gson: Gson, jo: JsonObject): List<ParameterData> {
    val map: Map<String, JsonElement> =
        gson.fromJson(jo, object : TypeToken<Map<String, JsonElement>>() {}.type)

    return map.map {
        try {
            if (it.value.isJsonObject && it.value.asJsonObject.has("v") && it.value.asJsonObject.has("at")) {
                val value = it.value.asJsonObject.get("v")
                val atValue = it.value.asJsonObject.get("at")

                return@map ParameterData(
                    name = it.key,
                    value = value.toString(),
                    at = atValue.asLong
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return@map null
    }.mapNotNull { it }
}

/**
 * The result is keyed by each entry's inner "id", not by the outer JSON key. When two entries
 * share an id, toMap keeps the later one.
 */
fun parseCustomProperty(gson: Gson, jo: JsonObject): Map<Long, Pair<String, String>> {
    val map: Map<String, JsonObject> =
        gson.fromJson(jo, object : TypeToken<Map<String, JsonObject>>() {}.type)

    return map.map {
        try {
            if (it.value.isJsonObject
                && it.value.asJsonObject.has("n")
                && it.value.asJsonObject.has("v")
                && it.value.asJsonObject.has("id")
            ) {
                val id = it.value.asJsonObject.get("id").asLong
                val name = it.value.asJsonObject.get("n").asString
                val value = it.value.asJsonObject.get("v").asString

                return@map id to (name to value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return@map null
    }.mapNotNull { it }.toMap()
}

/**
 * Gson turns the object's string keys into Long keys here, so a key that is not numeric makes this
 * call throw.
 */
fun parseSensors(gson: Gson, jo: JsonObject): Map<Long, Sensor> =
    gson.fromJson(jo, object : TypeToken<Map<Long, Sensor>>() {}.type)

fun parseMobileApps(gson: Gson, jo: JsonObject): Map<Long, MobileAppModel> =
    gson.fromJson(jo, object : TypeToken<Map<Long, MobileAppModel>>() {}.type)

/**
 * Element 0 becomes the id only when element 1 is JSON null; otherwise the model gets a null id. A
 * short array or a non-numeric element 0 throws, and the catch returns null instead of a model.
 */
fun parseMobileApp(ja: JsonArray): MobileAppModel? =
    try {
        ja.asJsonArray.run {
            val id = if (get(1).isJsonNull) {
                get(0).asLong
            } else {
                null
            }

            return@run MobileAppModel(id)
        }
    } catch (e: Exception) {
        null
    }

private fun parseGroupItemUnitIds(gson: Gson, je: JsonElement): List<Long> =
    gson.fromJson(je, object : TypeToken<List<Long>>() {}.type)

/**
 * The element may be null, and in that case Gson returns null rather than an empty list.
 */
fun parseCommands(gson: Gson, je: JsonElement?): List<Command>? =
    gson.fromJson(je, object : TypeToken<List<Command>>() {}.type)
