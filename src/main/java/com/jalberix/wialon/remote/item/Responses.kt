/*
 * Turns OkHttp response bodies from the remote tracking API into typed results wrapped in
 * RemoteResponse. Each function that takes a Response reads the body into a JSON tree with
 * toJsonTree and hands that tree to parseError first. If parseError yields something, the function
 * returns a RemoteResponse built from it and stops; otherwise it maps the tree into models, using
 * Gson or by hand. parseTypeLibrary, parseTypeLibraryTree, parseReportTemplate, parseGeoFence and
 * parseGeoFencesGroups work on a single JsonObject rather than a Response. No state is shared
 * between calls, because each function builds its own Gson and its own result list.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.UnitEvent
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel
import com.jalberix.wialon.remote.parser.check
import com.jalberix.wialon.remote.parser.parseItem
import com.jalberix.wialon.remote.parser.parseUnitState
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

/**
 * Maps the whole body straight onto ItemEventsResponse with a default Gson. The error check runs
 * first, so an error body never reaches that mapping.
 */
fun parseAvlEventsResponse(response: Response): RemoteResponse<ItemEventsResponse> {
    val gson = Gson()
    // rootElement is null when the response has no body, and that null is what parseError
    // receives.
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let { return RemoteResponse(it) }

    val itemEventsResponse = gson.fromJson(rootElement, ItemEventsResponse::class.java)

    return RemoteResponse(itemEventsResponse)
}

/**
 * Flattens the type tree depth-first, in pre-order, into typesList. A missing key, name or comment
 * becomes an empty string. A node with a blank name is not added, but its children are still
 * visited. For example, {name:"A", items:[{name:"", items:[{name:"C"}]}]} yields [A, C].
 */
fun parseTypeLibrary(jo: JsonObject, typesList: MutableList<ProfileType>) {
    val key: String = if (jo.has("key")) jo["key"].asString else ""
    val name: String = if (jo.has("name")) jo["name"].asString else ""
    val comment: String = if (jo.has("comment")) jo["comment"].asString else ""
    if (name.isNotBlank()) typesList.add(ProfileType(key, name, comment))
    // An absent "items" makes the get return null, and the safe calls stop there. If "items" is
    // present but is not an array of objects, asJsonArray or asJsonObject throws.
    jo["items"]?.asJsonArray?.forEach { parseTypeLibrary(it.asJsonObject, typesList) }
}

/**
 * Keeps the hierarchy instead of flattening it: it fills profileType in place and replaces its
 * items with freshly built children. Unlike parseTypeLibrary, nodes with blank names are kept.
 */
fun parseTypeLibraryTree(jo: JsonObject, profileType: ProfileType) {
    profileType.key = if (jo.has("key")) jo["key"].asString else ""
    profileType.name = if (jo.has("name")) jo["name"].asString else ""
    profileType.comment = if (jo.has("comment")) jo["comment"].asString else ""
    val items = mutableListOf<ProfileType>()
    jo["items"]?.asJsonArray?.forEach {
        val item = ProfileType()
        // Each child is added before it is filled, so the order of items matches the JSON order.
        items.add(item)
        parseTypeLibraryTree(it.asJsonObject, item)
    }
    profileType.items = items
}

/**
 * Only the first element of the root's "items" array is read, and any later elements are ignored.
 */
fun parseTypeLibraryResponse(response: Response): RemoteResponse<List<ProfileType>> {
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }

    // jo is null when "items" is absent or empty. A root that is not an object makes asJsonObject
    // throw instead.
    val jo =
        rootElement?.asJsonObject
            ?.get("items")
            ?.asJsonArray
            ?.firstOrNull()
            ?.asJsonObject

    val types = mutableListOf<ProfileType>()

    // A null jo gives an empty list wrapped as a normal result, not an error.
    if (jo != null) parseTypeLibrary(jo, types)
    return RemoteResponse(types)
}

/**
 * Expects a root object keyed by unit ids, each value an array handed to parseUnitState. toLong
 * throws NumberFormatException on a key that is not numeric. With no body, the !! throws.
 */
fun parseUnitStateResponse(response: Response): RemoteResponse<UnitsStateResponse> {
    val gson = Gson()
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }

    return RemoteResponse(
        UnitsStateResponse(
            rootElement!!.asJsonObject.entrySet()
                .associate { (k, v) ->
                    k.toLong() to parseUnitState(gson, v.asJsonArray)
                }
        )
    )
}

/**
 * endpoint is passed unchanged to parseItem for every entry of the "items" array. The order of the
 * list follows the array.
 */
fun parseLoadItemsResponse(response: Response, endpoint: String): RemoteResponse<List<Item>> {
    val gson = Gson()
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }

    val items = mutableListOf<Item>()

    // The !! requires check to return the items array; a null from it escapes as a
    // NullPointerException.
    rootElement!!.asJsonObject
        .check("items") { it.asJsonArray }!!
        .forEach {
            val item: Item = parseItem(gson, it.asJsonObject, endpoint)

            items.add(item)
        }

    return RemoteResponse(items)
}

/**
 * The root must be a JSON array; each element is deserialized on its own into
 * ReportTemplateDetailsModel, in array order.
 */
fun parseReportTemplateDetailsResponse(response: Response): RemoteResponse<List<ReportTemplateDetailsModel>> {
    val gson = Gson()
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }

    val details = mutableListOf<ReportTemplateDetailsModel>()

    rootElement!!.asJsonArray
        .forEach {
            val detailsElement: ReportTemplateDetailsModel =
                gson.fromJson(it, ReportTemplateDetailsModel::class.java)

            details.add(detailsElement)
        }

    return RemoteResponse(details)

}

fun parseReportsSettingsResponse(response: Response): RemoteResponse<ReportSettingsModel> {
    val gson = Gson()
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }

    // Here the safe call lets a null root reach Gson, which returns null for a null JsonElement;
    // the other parsers use !! at this point instead.
    val result = gson.fromJson(
        rootElement?.asJsonObject,
        ReportSettingsModel::class.java
    )

    return RemoteResponse(result)

}

/**
 * Elements that are not objects or lack "id" are skipped. Each kept resource can contribute
 * several templates, and all of them are flattened into one list.
 */
fun parseReportTemplatesResponse(response: Response): RemoteResponse<List<ReportTemplateModel>> {
    val gson = Gson()
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }

    val templates = mutableListOf<ReportTemplateModel>()

    rootElement!!.asJsonObject
        .check("items") { it.asJsonArray }!!
        .forEach {
            // parseReportTemplate repeats the id check and also requires "rep". A resource without
            // "rep" makes it return null and adds nothing.
            if (it is JsonObject && it.has("id")) {
                val items = gson.parseReportTemplate(it)

                if (items != null) templates.addAll(items)
            }
        }

    return RemoteResponse(templates)
}

/**
 * Each value of the "rep" object becomes one template, and the keys of that object are ignored.
 * Every template gets the owning object's id as resourceId. For example, {id:7,
 * rep:{"1":{...},"2":{...}}} gives two templates, both with resourceId 7. An id that is not
 * numeric makes asLong throw.
 */
fun Gson.parseReportTemplate(je: JsonElement?): List<ReportTemplateModel>? {
    if (je !is JsonObject) return null

    if (!(je.has("rep") && je.has("id"))) return null

    val items = mutableListOf<ReportTemplateModel>()

    je.asJsonObject["rep"].asJsonObject.entrySet().forEach {
        val reportTemplate = fromJson(it.value, ReportTemplateModel::class.java)

        reportTemplate.resourceId = je.asJsonObject["id"].asLong

        items.add(reportTemplate)
    }

    return items
}

/**
 * The id is chosen as follows: the object's own "id" wins over the resourceId argument, and with
 * neither the elvis returns null. For example, {zl:{...}} with resourceId 12 stamps 12 on every
 * fence, while {id:5, zl:{...}} with resourceId 12 stamps 5. Keys of "zl" are ignored.
 */
fun parseGeoFence(
    je: JsonElement?,
    resourceId: Long? = null
): List<GeoFence>? {
    if (je !is JsonObject) return null

    if (!je.has("zl")) return null

    val id: Long = if (je.has("id"))
        je.asJsonObject["id"].asJsonPrimitive.asLong
    else resourceId ?: return null

    val items = mutableListOf<GeoFence>()

    // A new Gson is built for each entry. Its disableHtmlEscaping setting applies to writing JSON,
    // not to the fromJson read done here.
    je.asJsonObject["zl"].asJsonObject.entrySet().forEach {
        val geoFence =
            GsonBuilder().disableHtmlEscaping().create().fromJson(it.value, GeoFence::class.java)
        geoFence.resourceId = id
        items.add(geoFence)
    }

    return items
}

/**
 * Follows the same id rule as parseGeoFence, but reads the "zg" object and produces GeoFencesGroup
 * models.
 */
fun parseGeoFencesGroups(
    je: JsonElement?,
    resourceId: Long? = null
): List<GeoFencesGroup>? {
    if (je !is JsonObject) return null

    if (!je.has("zg")) return null

    val id: Long = if (je.has("id"))
        je.asJsonObject["id"].asJsonPrimitive.asLong
    else resourceId ?: return null

    val items = mutableListOf<GeoFencesGroup>()

    je.asJsonObject["zg"].asJsonObject.entrySet().forEach {
        val geoFencesGroup = GsonBuilder().disableHtmlEscaping().create().fromJson(it.value, GeoFencesGroup::class.java)
        geoFencesGroup.resourceId = id
        items.add(geoFencesGroup)
    }

    return items
}

/**
 * The root must be an array of primitives; each one is read with asString, and the order is kept.
 * A nested object or array element makes asString throw.
 */
fun parseGetAddressResponse(response: Response): RemoteResponse<List<String>> {
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }

    val addresses = mutableListOf<String>()

    rootElement!!.asJsonArray.forEach {
        val address = it.asString
        addresses.add(address)
    }

    return RemoteResponse(addresses)
}

/**
 * Builds one UnitEvent per entry of the optional "ignition", "sensors" and "lls" objects, in that
 * group order, each keyed by the entry's key. A root that is not an object, or one with none of
 * these three groups as an object, gives an empty list.
 */
fun parseEventsResponse(response: Response): RemoteResponse<List<UnitEvent>> {
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }

    val events = mutableListOf<UnitEvent>()
    if (rootElement!!.isJsonObject) {
        val jsonObject = rootElement.asJsonObject
        if ((jsonObject.has("ignition") && jsonObject["ignition"].isJsonObject) || (jsonObject.has("sensors") && jsonObject["sensors"].isJsonObject) || (jsonObject.has("lls") && jsonObject["lls"].isJsonObject)) {
            // An absent key makes jsonObject[...] null, so the call throws and the catch turns it
            // into null; a value that is not an object throws and is turned into null the same
            // way. This lets each group be handled independently.
            val ignition = try {
                jsonObject["ignition"].asJsonObject
            } catch (e: Exception) {
                null
            }
            val sensors = try {
                jsonObject["sensors"].asJsonObject
            } catch (e: Exception) {
                null
            }
            val lls = try {
                jsonObject["lls"].asJsonObject
            } catch (e: Exception) {
                null
            }
            ignition?.entrySet()?.forEach {
                try {
                    val value =
                        if (it.value.isJsonObject && it.value.asJsonObject.has("value") && it.value.asJsonObject["value"].isJsonPrimitive) {
                            it.value.asJsonObject["value"].asString
                        } else null
                    val textValue =
                        if (it.value.isJsonObject && it.value.asJsonObject.has("text_value") && it.value.asJsonObject["text_value"].isJsonPrimitive) {
                            it.value.asJsonObject["text_value"].asString
                        } else null
                    val format =
                        if (it.value.isJsonObject && it.value.asJsonObject.has("format") && it.value.asJsonObject["format"].isJsonObject) {
                            val format = it.value.asJsonObject["format"].asJsonObject

                            if (format.has("value") && format["value"].isJsonPrimitive) {
                                // For example, format {value:"12.5 km", custom_value:"Odo"} gives
                                // "Odo (12.5 km)". An empty custom_value leaves "12.5 km".
                                var formatValue = format["value"].asString

                                if (format.has("custom_value") && format["custom_value"].isJsonPrimitive) {
                                    val customValue =
                                        format["custom_value"].asString

                                    if (customValue.isNotEmpty()) {
                                        formatValue = "$customValue ($formatValue)"
                                    }
                                }
                                formatValue
                            } else null
                        } else null
                    if (textValue != null) {
                        events.add(
                            UnitEvent(
                                key = it.key,
                                value = textValue
                            )
                        )
                    } else {
                        // The comparison is an exact double equality with this constant. An entry
                        // whose value equals it falls through to "Unknown" even when a format
                        // exists.
                        if (format != null && value!!.toDouble() != -348201.3876) {
                            events.add(
                                UnitEvent(
                                    key = it.key,
                                    value = format
                                )
                            )
                        } else {
                            events.add(
                                UnitEvent(
                                    key = it.key,
                                    value = "Unknown"
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Applies the same selection rules and exception handling as the ignition loop, entry
            // by entry.
            sensors?.entrySet()?.forEach {
                try {
                    val value =
                        if (it.value.isJsonObject && it.value.asJsonObject.has("value") && it.value.asJsonObject["value"].isJsonPrimitive) {
                            it.value.asJsonObject["value"].asString
                        } else null
                    val textValue =
                        if (it.value.isJsonObject && it.value.asJsonObject.has("text_value") && it.value.asJsonObject["text_value"].isJsonPrimitive) {
                            it.value.asJsonObject["text_value"].asString
                        } else null
                    val format =
                        if (it.value.isJsonObject && it.value.asJsonObject.has("format") && it.value.asJsonObject["format"].isJsonObject) {
                            val format = it.value.asJsonObject["format"].asJsonObject

                            if (format.has("value") && format["value"].isJsonPrimitive) {
                                var formatValue = format["value"].asString

                                if (format.has("custom_value") && format["custom_value"].isJsonPrimitive) {
                                    val customValue =
                                        format["custom_value"].asString

                                    if (customValue.isNotEmpty()) {
                                        formatValue = "$customValue ($formatValue)"
                                    }
                                }
                                formatValue
                            } else null
                        } else null
                    if (textValue != null) {
                        events.add(
                            UnitEvent(
                                key = it.key,
                                value = textValue
                            )
                        )
                    } else {
                        if (format != null && value!!.toDouble() != -348201.3876) {
                            events.add(
                                UnitEvent(
                                    key = it.key,
                                    value = format
                                )
                            )
                        } else {
                            events.add(
                                UnitEvent(
                                    key = it.key,
                                    value = "Unknown"
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Applies the same selection rules and exception handling as the ignition loop, for
            // the "lls" group.
            lls?.entrySet()?.forEach {
                try {
                    val value =
                        if (it.value.isJsonObject && it.value.asJsonObject.has("value") && it.value.asJsonObject["value"].isJsonPrimitive) {
                            it.value.asJsonObject["value"].asString
                        } else null
                    val textValue =
                        if (it.value.isJsonObject && it.value.asJsonObject.has("text_value") && it.value.asJsonObject["text_value"].isJsonPrimitive) {
                            it.value.asJsonObject["text_value"].asString
                        } else null
                    val format =
                        if (it.value.isJsonObject && it.value.asJsonObject.has("format") && it.value.asJsonObject["format"].isJsonObject) {
                            val format = it.value.asJsonObject["format"].asJsonObject

                            if (format.has("value") && format["value"].isJsonPrimitive) {
                                var formatValue = format["value"].asString

                                if (format.has("custom_value") && format["custom_value"].isJsonPrimitive) {
                                    val customValue =
                                        format["custom_value"].asString

                                    if (customValue.isNotEmpty()) {
                                        formatValue = "$customValue ($formatValue)"
                                    }
                                }
                                formatValue
                            } else null
                        } else null
                    if (textValue != null) {
                        events.add(
                            UnitEvent(
                                key = it.key,
                                value = textValue
                            )
                        )
                    } else {
                        if (format != null && value!!.toDouble() != -348201.3876) {
                            events.add(
                                UnitEvent(
                                    key = it.key,
                                    value = format
                                )
                            )
                        } else {
                            events.add(
                                UnitEvent(
                                    key = it.key,
                                    value = "Unknown"
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    return RemoteResponse(events)
}

/**
 * Returns the "name" of the first element of a root array. An empty array, a root that is not an
 * array, or a first element without "name" gives an empty string rather than an error.
 */
fun parseHwResponse(response: Response): RemoteResponse<String> {
    val rootElement: JsonElement? = response.body?.toJsonTree()
    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }
    var name = ""
    if (rootElement != null && rootElement.isJsonArray) {
        if (rootElement.asJsonArray.size() > 0) {
            val jsonObject = rootElement.asJsonArray[0]
            if (jsonObject.isJsonObject && jsonObject.asJsonObject.has("name")) {
                if (jsonObject.asJsonObject["name"].asString != null) {
                    name = jsonObject.asJsonObject["name"].asString
                }
            }
        }
    }

    return RemoteResponse(name)
}

/**
 * Requires a root object that carries both "count" and "messages"; otherwise the result is an
 * empty list. A root that is not an object makes asJsonObject throw.
 */
fun parseMessages(response: Response): RemoteResponse<List<Position>> {
    val gson = Gson()
    val rootElement: JsonElement? = response.body?.toJsonTree()

    parseError(rootElement)?.let {
        return RemoteResponse(it)
    }

    val positions = mutableListOf<Position>()

    rootElement!!.let {
        if (it.asJsonObject.has("count") && it.asJsonObject.has("messages")) {
            val jo = it.asJsonObject["messages"]
            jo.asJsonArray.forEach {
                // A message is kept only if it is an object holding a "pos" object and a "t". Any
                // other message is skipped silently.
                if (it.isJsonObject && it.asJsonObject.has("pos") && it.asJsonObject.has("t") && it.asJsonObject["pos"] is JsonObject) {
                    val position = gson.fromJson(it.asJsonObject["pos"].asJsonObject, Position::class.java)

                    // time is set from the message's "t" after deserialization, so it replaces
                    // whatever Gson put into time from "pos".
                    position.time = it.asJsonObject["t"].asLong

                    positions.add(position)
                }
            }
        }
    }


    return RemoteResponse(positions)
}
