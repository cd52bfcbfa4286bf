/*
 * Turns OkHttp responses from event, report, message and command requests into RemoteResponse
 * values. Every parser reads the body as a JSON tree and returns the error from parseError first,
 * if there is one. Otherwise it walks a "selector" object or array, or the root object, and hands
 * each group to an extract helper. Those helpers use Gson to flatten keyed groups into model
 * lists, which the mappers then turn into Event data. Missing selector sections are skipped, so
 * the result is a successful empty or partial list rather than an error.
 */
package com.jalberix.wialon.remote.events

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.repository.history.Interval
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.commands.CommandTemplate
import com.jalberix.wialon.remote.commands.Field
import com.jalberix.wialon.remote.mapper.toData
import com.jalberix.wialon.remote.mapper.toSpeedingData
import com.jalberix.wialon.remote.mapper.tripsToData
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.model.FuelSensorSummary
import com.jalberix.wialon.remote.model.Ignition
import com.jalberix.wialon.remote.model.Lls
import com.jalberix.wialon.remote.model.Speeding
import com.jalberix.wialon.remote.model.Trip
import com.jalberix.wialon.remote.parser.toJsonTree
import kotlin.Pair
import okhttp3.Response

/**
 * Collects the trips, lls and speedings groups in that fixed order, each converted with toData. A
 * response without a "selector" object, or with none of these keys, still returns success with an
 * empty list.
 */
fun parseLoadEventsResponse(response: Response): RemoteResponse<List<Event>> {
    val jsonResponse: JsonElement? = response.body?.toJsonTree()
    // Past this return the tree is dereferenced with !!, so a null tree must already have been
    // turned into an error by parseError.
    val error = parseError(jsonResponse)
    if (error != null) {
        return RemoteResponse(error)
    }
    val data = mutableListOf<Event>()
    if (jsonResponse!!.isJsonObject &&
        jsonResponse.asJsonObject.has("selector") &&
        jsonResponse.asJsonObject["selector"].isJsonObject
    ) {
        val selectorObject: JsonObject = jsonResponse.asJsonObject["selector"].asJsonObject
        if (selectorObject.has("trips") && selectorObject["trips"].isJsonObject) {
            val tripsEventsObject: JsonObject = selectorObject["trips"].asJsonObject
            data.addAll(extractTripsEvents(tripsEventsObject).map { it.toData() })
        }
        if (selectorObject.has("lls") && selectorObject["lls"].isJsonObject) {
            val llsEventsObject: JsonObject = selectorObject["lls"].asJsonObject
            data.addAll(extractLlsEvents(llsEventsObject).map { it.toData() })
        }
        if (selectorObject.has("speedings") && selectorObject["speedings"].isJsonObject) {
            val speedingsEventsObject: JsonObject = selectorObject["speedings"].asJsonObject
            data.addAll(extractSpeedingEvents(speedingsEventsObject).map { it.toData() })
        }
    }

    return RemoteResponse(data)
}

/**
 * Same walk as parseLoadEventsResponse, but only the "trips" group is read. A null response passes
 * through the safe calls as a null tree.
 */
fun parseLoadTripsFor2Days(response: Response?): RemoteResponse<List<Event>> {
    val jsonResponse: JsonElement? = response?.body?.toJsonTree()
    val error = parseError(jsonResponse)
    if (error != null) {
        return RemoteResponse(error)
    }
    val data = mutableListOf<Event>()
    if (jsonResponse!!.isJsonObject &&
        jsonResponse.asJsonObject.has("selector") &&
        jsonResponse.asJsonObject["selector"].isJsonObject
    ) {
        val selectorObject: JsonObject = jsonResponse.asJsonObject["selector"].asJsonObject
        if (selectorObject.has("trips") && selectorObject["trips"].isJsonObject) {
            val tripsEventsObject: JsonObject = selectorObject["trips"].asJsonObject
            data.addAll(extractTripsEvents(tripsEventsObject).map { it.toData() })
        }
    }

    return RemoteResponse(data)
}

/**
 * Reads only the "ignition" group. Each Ignition already carries the sensorId stamped by
 * extractIgnitionEvents before toData runs.
 */
fun parseLoadIgnitionsFor3Days(response: Response?): RemoteResponse<List<Event>> {
    val jsonResponse: JsonElement? = response?.body?.toJsonTree()
    val error = parseError(jsonResponse)
    if (error != null) {
        return RemoteResponse(error)
    }
    val data = mutableListOf<Event>()
    if (jsonResponse!!.isJsonObject &&
        jsonResponse.asJsonObject.has("selector") &&
        jsonResponse.asJsonObject["selector"].isJsonObject
    ) {
        val selectorObject: JsonObject = jsonResponse.asJsonObject["selector"].asJsonObject
        if (selectorObject.has("ignition") && selectorObject["ignition"].isJsonObject) {
            val ignitionEventsObject: JsonObject = selectorObject["ignition"].asJsonObject
            data.addAll(extractIgnitionEvents(ignitionEventsObject).map { it.toData() })
        }
    }

    return RemoteResponse(data)
}

/**
 * Reads the same "trips" group as the other trip parsers but maps with toSpeedingData, so
 * identical JSON yields speeding-style events.
 */
fun parseTripsFasterThanSpeedLimit(response: Response?): RemoteResponse<List<Event>> {
    val jsonResponse: JsonElement? = response?.body?.toJsonTree()
    val error = parseError(jsonResponse)
    if (error != null) {
        return RemoteResponse(error)
    }
    val data = mutableListOf<Event>()
    if (jsonResponse!!.isJsonObject &&
        jsonResponse.asJsonObject.has("selector") &&
        jsonResponse.asJsonObject["selector"].isJsonObject
    ) {
        val selectorObject: JsonObject = jsonResponse.asJsonObject["selector"].asJsonObject
        if (selectorObject.has("trips") && selectorObject["trips"].isJsonObject) {
            val tripsEventsObject: JsonObject = selectorObject["trips"].asJsonObject
            data.addAll(extractTripsEvents(tripsEventsObject).map { it.toSpeedingData() })
        }
    }

    return RemoteResponse(data)
}

/**
 * Here "selector" is an array of per-interval results. Each object element with "tf" and "d"
 * becomes one pair of Interval(tf, tt) and its fuel events, kept in array order. For example, two
 * such elements where the second has no summary give [(interval1, events), (interval2, [])].
 */
fun parseFuelByIntervals(response: Response?): RemoteResponse<List<Pair<Interval, List<Event>>>> {
    val jsonResponse: JsonElement? = response?.body?.toJsonTree()
    val error = parseError(jsonResponse)
    if (error != null) {
        return RemoteResponse(error)
    }
    val data = mutableListOf<Pair<Interval, List<Event>>>()
    if (jsonResponse!!.isJsonObject &&
        jsonResponse.asJsonObject.has("selector") &&
        jsonResponse.asJsonObject["selector"].isJsonArray
    ) {
        val selectorArray: JsonArray = jsonResponse.asJsonObject["selector"].asJsonArray

        selectorArray.forEach {
            if (it.isJsonObject &&
                it.asJsonObject.has("tf") &&
                it.asJsonObject.has("d")
            ) {
                // Only the presence of "tf" and "d" is tested above, so "d" must be an object and
                // "tt" must exist and be numeric, or these accessors throw.
                val reportDataObject: JsonObject = it.asJsonObject["d"].asJsonObject
                val fromDate = it.asJsonObject["tf"].asLong
                val toDate = it.asJsonObject["tt"].asLong
                val interval = Interval(from = fromDate, to = toDate)
                // An element without summary.sensors still adds a pair with an empty list, so the
                // number of pairs equals the number of matching elements.
                val events: List<Event> = if (reportDataObject.has("summary") &&
                    reportDataObject["summary"].asJsonObject.has("sensors")
                ) {
                    val fuelEventsObject: JsonObject = reportDataObject["summary"]
                        .asJsonObject["sensors"].asJsonObject

                    // extractFuelEvents yields one FuelSensorSummary per sensor key, and the
                    // list-level toData converts them together.
                    extractFuelEvents(fuelEventsObject).toData()
                } else
                    listOf()

                data.add(Pair(interval, events))
            }
        }
    }

    return RemoteResponse(data)
}

/**
 * Walks the same per-interval array as parseFuelByIntervals but drops the interval bounds, joining
 * all trips into one flat list through tripsToData.
 */
fun parseTripsByDayInterval(response: Response?): RemoteResponse<List<Event>> {
    val jsonResponse: JsonElement? = response?.body?.toJsonTree()
    val error = parseError(jsonResponse)
    if (error != null) {
        return RemoteResponse(error)
    }
    // Kept as a read-only list reassigned with +, so each matching element builds a new combined
    // list.
    var data = listOf<Event>()
    if (jsonResponse!!.isJsonObject &&
        jsonResponse.asJsonObject.has("selector") &&
        jsonResponse.asJsonObject["selector"].isJsonArray
    ) {
        val selectorArray: JsonArray = jsonResponse.asJsonObject["selector"].asJsonArray

        selectorArray.forEach {
            if (it.isJsonObject &&
                it.asJsonObject.has("tf") &&
                it.asJsonObject.has("d")
            ) {
                val reportDataObject: JsonObject = it.asJsonObject["d"].asJsonObject
                // Each matching element adds its trips, in array order; one without trips adds
                // nothing.
                data = data + if (reportDataObject.has("trips")) {
                    val tripsEventsObject: JsonObject = reportDataObject["trips"]
                        .asJsonObject

                    extractTripsEvents(tripsEventsObject).tripsToData()
                } else
                    listOf()
            }
        }
    }

    return RemoteResponse(data)
}

/**
 * Flattens an object whose values are trip arrays into one list. Keys are ignored and non-array
 * values are skipped. Order follows the object's entry order, which Gson keeps as insertion order.
 */
fun extractTripsEvents(tripsObject: JsonObject): List<Trip> {
    val tripsEvents = mutableListOf<Trip>()
    tripsObject.entrySet()
        .forEach {
            if (it.value.isJsonArray) {
                // A fresh Gson is built for each array. The TypeToken supplies the generic
                // List<Trip> type that erasure would otherwise lose.
                val trips = Gson().fromJson<List<Trip>>(
                    it.value.asJsonArray,
                    object : TypeToken<List<Trip>>() {}.type
                )
                tripsEvents.addAll(trips)
            }
        }

    return tripsEvents
}

/**
 * Same flattening as extractTripsEvents for Lls arrays; group keys are discarded.
 */
fun extractLlsEvents(llsObject: JsonObject): List<Lls> {
    val llsEvents = mutableListOf<Lls>()
    llsObject.entrySet()
        .forEach {
            if (it.value.isJsonArray) {
                val lls = Gson().fromJson<List<Lls>>(
                    it.value.asJsonArray,
                    object : TypeToken<List<Lls>>() {}.type
                )
                llsEvents.addAll(lls)
            }
        }

    return llsEvents
}

/**
 * Unlike the other extractors, this one expects each value to be a single object, giving one
 * summary per key. Array values are skipped, and the key itself is not kept.
 */
fun extractFuelEvents(fuelObject: JsonObject): List<FuelSensorSummary> {
    val fuelEvents = mutableListOf<FuelSensorSummary>()
    fuelObject.entrySet()
        .forEach {
            if (it.value.isJsonObject) {
                val summary = Gson().fromJson<FuelSensorSummary>(
                    it.value.asJsonObject,
                    object : TypeToken<FuelSensorSummary>() {}.type
                )
                fuelEvents.add(summary)
            }
        }

    return fuelEvents
}

/**
 * Same flattening for Speeding arrays; non-array values under the group are ignored.
 */
fun extractSpeedingEvents(speedingObject: JsonObject): List<Speeding> {
    val speedingEvents = mutableListOf<Speeding>()
    speedingObject.entrySet()
        .forEach {
            if (it.value.isJsonArray) {
                val speedings = Gson().fromJson<List<Speeding>>(
                    it.value.asJsonArray,
                    object : TypeToken<List<Speeding>>() {}.type
                )
                speedingEvents.addAll(speedings)
            }
        }

    return speedingEvents
}

/**
 * The only extractor that keeps the group key, copying it onto every item in that group.
 */
fun extractIgnitionEvents(ignitionObject: JsonObject): List<Ignition> {
    val ignitionEvents = mutableListOf<Ignition>()
    ignitionObject.entrySet()
        .forEach {
            if (it.value.isJsonArray) {
                // The key is parsed with toLong, so a non-numeric key throws NumberFormatException
                // and aborts the whole parse.
                val ignitions = Gson().fromJson<List<Ignition>>(
                    it.value.asJsonArray,
                    object : TypeToken<List<Ignition>>() {}.type
                )
                // the entry key is the sensor id
                ignitions.forEach { ignition ->
                    ignition.sensorId = it.key.toLong()
                }
                ignitionEvents.addAll(ignitions)
            }
        }

    return ignitionEvents
}

/**
 * Returns the "messages" value as a string. Unlike the list parsers, a root that is not an object
 * or lacks "messages" yields RemoteResponse(Error()) rather than an empty success.
 */
fun parseMessagesResponse(response: Response): RemoteResponse<String> {
    val jsonResponse: JsonElement? = response.body?.toJsonTree()
    val error = parseError(jsonResponse)
    if (error != null) {
        return RemoteResponse(error)
    }

    return if (jsonResponse!!.isJsonObject &&
        jsonResponse.asJsonObject.has("messages")
    ) {
        val data: String = jsonResponse.asJsonObject["messages"].asString
        RemoteResponse(data)
    } else RemoteResponse(Error())
}

/**
 * The root object maps each command name to its description, and every key becomes a
 * CommandTemplate in entry order. The casts require the root and each value to be objects and
 * "props" to be an array, otherwise a ClassCastException is thrown.
 */
fun parseAvailableCommands(response: Response): RemoteResponse<List<CommandTemplate>> {
    val jsonResponse: JsonElement? = response.body?.toJsonTree()
    val error = parseError(jsonResponse)
    if (error != null) {
        return RemoteResponse(error)
    }

    val commandsList = mutableListOf<CommandTemplate>()
    (jsonResponse!! as JsonObject)
        .entrySet().forEach { jsonEntry ->
            val commandTemplate = CommandTemplate(jsonEntry.key)

            if((jsonEntry.value as JsonObject).has("props")) {

                commandTemplate.props.addAll(
                    (((jsonEntry.value as JsonObject)["props"]) as JsonArray).map {
                        // Non-object props, and props without "type", map to null and are removed
                        // by filterNotNull, so every stored Field has a type.
                        if(!it.isJsonObject){
                            return@map null
                        } else {
                            val jsonObject = it.asJsonObject
                            if(!jsonObject.has("type")) return@map null
                            Field(
                                defaultValue = if(jsonObject.has("value")){
                                    // "value" is stored as the raw JSON text of an array, so
                                    // ["a","b"] becomes the string ["a","b"]. The separate
                                    // "defaultValue" key goes to defValue.
                                    jsonObject.getAsJsonArray("value").toString()
                                } else null,
                                label = if(jsonObject.has("label")) jsonObject["label"].asString else null,
                                type = if(jsonObject.has("type")) jsonObject["type"].asString else null,
                                title = if(jsonObject.has("title")) jsonObject["title"].asString else null,
                                defValue = if(jsonObject.has("defaultValue")) jsonObject["defaultValue"].asString else null,
                                validator = if(jsonObject.has("validate")) jsonObject["validate"].asString else null,
                                min = if(jsonObject.has("min")) jsonObject["min"].asDouble else null,
                                max = if(jsonObject.has("max")) jsonObject["max"].asDouble else null,
                                maxLength = if(jsonObject.has("maxLength")) jsonObject["maxLength"].asInt else null,
                                mandatory = if(jsonObject.has("require")) try {
                                    // "require" may be a number or a boolean: 1 gives true and 0
                                    // gives false. A boolean such as true makes asInt throw
                                    // NumberFormatException, which falls through to asBoolean. An
                                    // absent key gives false.
                                    jsonObject["require"].asInt == 1
                                } catch (ex: NumberFormatException){
                                    jsonObject["require"].asBoolean
                                } else false
                            )
                        }
                    }.filterNotNull()
                )
            }
            // Added whether or not "props" existed, so a command with no parameters still appears
            // with empty props.
            commandsList.add(commandTemplate)
        }


    return RemoteResponse(commandsList)
}
