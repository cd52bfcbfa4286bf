// Stand-in tracking server (see TrackingServer.kt): a unit's history, computed from its messages
// in the data file ("history": unit id -> speed limit, sensor ids, messages with position, speed,
// ignition and fuel level, registered events). Times there count in seconds from the start of the
// day (UTC) the server started on; below 0 is the day before.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.roundToInt

private class Message(val json: JsonObject) {
    val t = json["t"].asLong
    val y = json["y"].asDouble
    val x = json["x"].asDouble
    val speed = json["s"].asInt
    val ignition = json["ign"].asInt == 1
    val fuel = json["fuel"].asDouble
}

/** A fuel level jump of this many litres or more between two messages is a filling or a theft. */
private const val FUEL_JUMP = 5.0

private fun TrackingServer.history(call: Call): JsonObject {
    call.user
    val id = call.params["itemId"].asLong
    if (units.none { it["id"].asLong == id }) throw ServerError(7)
    return data.getAsJsonObject("history").getAsJsonObject(id.toString()) ?: JsonObject()
}

private fun JsonObject.messages() = getAsJsonArray("messages")?.map { Message(it.asJsonObject) }.orEmpty()

/** Runs of messages alike by key: the key and the indices of the run. */
private fun <K> List<Message>.runs(key: (Message) -> K): List<Pair<K, IntRange>> {
    val runs = mutableListOf<Pair<K, IntRange>>()
    var start = 0
    for (i in 1..size) if (i == size || key(this[i]) != key(this[start])) {
        runs.add(key(this[start]) to (start until i))
        start = i
    }
    return runs
}

private fun point(m: Message) = JsonObject().apply {
    addProperty("t", m.t)
    addProperty("y", m.y)
    addProperty("x", m.x)
}

private fun round1(value: Double) = (value * 10).roundToInt() / 10.0

/** Kilometres along the messages. */
private fun distance(ms: List<Message>) = ms.zipWithNext { a, b -> distance(a.y to a.x, b.y to b.x) / 1000 }.sum()

/** The positions as an encoded polyline (1e-5 degrees). */
private fun track(ms: List<Message>) = StringBuilder().apply {
    var last = 0 to 0
    ms.forEach { m ->
        val next = (m.y * 1e5).roundToInt() to (m.x * 1e5).roundToInt()
        listOf(next.first - last.first, next.second - last.second).forEach { delta ->
            var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
            while (v >= 0x20) {
                append(((0x20 or (v and 0x1f)) + 63).toChar())
                v = v shr 5
            }
            append((v + 63).toChar())
        }
        last = next
    }
}.toString()

/** A trip (state 1: a moving run with the messages either side) or a stop (state 0). */
private fun trip(ms: List<Message>, state: Int) = JsonObject().apply {
    val km = distance(ms)
    val hours = (ms.last().t - ms.first().t) / 3600.0
    addProperty("state", state)
    add("from", point(ms.first()))
    add("to", point(ms.last()))
    addProperty("max_speed", ms.maxOf { it.speed })
    addProperty("avg_speed", if (hours > 0) (km / hours).roundToInt() else 0)
    addProperty("distance", round1(km))
    if (state == 1) addProperty("track", track(ms))
}

private fun section(key: String, events: List<JsonObject>) = JsonObject().apply {
    add(key, JsonArray().apply { events.forEach { add(it) } })
}

internal fun TrackingServer.registerHistory() {
    val day = now() - now() % 86400
    data.getAsJsonObject("history").entrySet().forEach { (_, unit) ->
        listOf("messages", "events").flatMap { unit.asJsonObject.getAsJsonArray(it).map { m -> m.asJsonObject } }
            .forEach { it.addProperty("t", day + it["t"].asLong) }
    }

    services["history/events"] = { call ->
        val history = history(call)
        val from = call.params["timeFrom"].asLong
        val to = call.params["timeTo"].asLong
        val ms = history.messages()
        val limit = history["speedLimit"]?.asInt ?: Int.MAX_VALUE
        fun List<JsonObject>.overlapping() = filter { it["to"].asJsonObject["t"].asLong >= from && it["from"].asJsonObject["t"].asLong <= to }

        val trips = ms.runs { it.speed > 0 }.mapNotNull { (moving, run) ->
            if (moving) trip(ms.subList(maxOf(run.first - 1, 0), minOf(run.last + 2, ms.size)), 1)
            else if (run.last > run.first) trip(ms.subList(run.first, run.last + 1), 0) else null
        }
        val speedings = ms.runs { it.speed > limit }.filter { it.first }.map { (_, run) ->
            val over = ms.subList(run.first, run.last + 1)
            JsonObject().apply {
                add("from", point(over.first()))
                add("to", point(over.last()))
                add("diff", point(over.maxByOrNull { it.speed }!!))
                addProperty("max_speed", over.maxOf { it.speed })
                addProperty("limit", limit)
                addProperty("distance", round1(distance(over)))
                addProperty("track", track(over))
            }
        }
        val ignitions = ms.runs { it.ignition }.filter { it.first }.map { (_, run) ->
            JsonObject().apply {
                add("from", point(ms[run.first]))
                add("to", point(ms[minOf(run.last + 1, ms.size - 1)]))
            }
        }
        val fuel = ms.zipWithNext().filter { (a, b) -> kotlin.math.abs(b.fuel - a.fuel) >= FUEL_JUMP }.map { (a, b) ->
            JsonObject().apply {
                add("from", point(a))
                add("to", point(b))
                add("diff", point(b))
                addProperty("value", round1(b.fuel - a.fuel))
            }
        }
        JsonObject().apply {
            add("selector", JsonObject().apply {
                add("trips", section("0", trips.overlapping()))
                add("lls", section(history["fuelSensor"]?.asString ?: "0", fuel.overlapping()))
                add("speedings", section("0", speedings.overlapping()))
                add("ignition", section(history["ignitionSensor"]?.asString ?: "0", ignitions.overlapping()))
            })
        }
    }

    services["history/registered_events"] = { call ->
        val history = history(call)
        val from = call.params["timeFrom"].asLong
        val to = call.params["timeTo"].asLong
        val ms = history.messages()
        JsonObject().apply {
            add("messages", JsonArray().apply {
                history.getAsJsonArray("events")?.map { it.asJsonObject }?.filter { it["t"].asLong in from..to }?.forEach { event ->
                    val at = ms.lastOrNull { it.t <= event["t"].asLong } ?: ms.first()
                    add(JsonObject().apply {
                        addProperty("t", event["t"].asLong)
                        add("pos", point(at))
                        addProperty("et", event["text"].asString)
                        event["trigger"]?.let { add("trigger", it) }
                    })
                }
            })
        }
    }

    services["history/fuel_by_intervals"] = { call ->
        val history = history(call)
        val ms = history.messages()
        JsonObject().apply {
            add("selector", JsonArray().apply {
                call.params.getAsJsonArray("intervals").map { it.asJsonObject }.forEach { interval ->
                    val inside = ms.filter { it.t in interval["tf"].asLong..interval["tt"].asLong }
                    add(JsonObject().apply {
                        add("tf", interval["tf"])
                        add("tt", interval["tt"])
                        add("d", JsonObject().apply {
                            add("summary", JsonObject().apply {
                                if (inside.isNotEmpty()) add("lls", JsonObject().apply {
                                    add(history["fuelSensor"]?.asString ?: "0", JsonObject().apply {
                                        addProperty("name", history["fuelSensorName"]?.asString ?: "Fuel")
                                        addProperty("initial", inside.first().fuel)
                                        addProperty("final", inside.last().fuel)
                                        addProperty("consumed", round1(inside.zipWithNext { a, b -> maxOf(a.fuel - b.fuel, 0.0) }.sum()))
                                    })
                                })
                            })
                        })
                    })
                }
            })
        }
    }

    services["messages/load_interval"] = { call ->
        val history = history(call)
        val found = history.messages().filter { it.t in call.params["timeFrom"].asLong..call.params["timeTo"].asLong }
        JsonObject().apply {
            addProperty("count", found.size)
            add("messages", JsonArray().apply {
                found.forEach { m ->
                    add(JsonObject().apply {
                        addProperty("t", m.t)
                        add("pos", JsonObject().apply {
                            addProperty("t", m.t)
                            addProperty("y", m.y)
                            addProperty("x", m.x)
                            addProperty("s", m.speed)
                        })
                        add("p", JsonObject().apply {
                            addProperty("ign", if (m.ignition) 1 else 0)
                            addProperty("fuel", m.fuel)
                        })
                    })
                }
            })
        }
    }
}
