// Stand-in tracking server (see TrackingServer.kt): the video server under /video. A unit's cameras
// are its properties video_channel_mask (camera n is bit n - 1) and video_cameras (the user's names
// and flags); "video" in the data file holds each unit's recordings by camera ([start, end]) and its
// saved files, in seconds from the server's start (0 or less: before it). Streams play an HLS playlist of a short clip
// shipped in stubs/server/media; files play that clip as MP4. The REST calls need the user's video
// token (token/list, token/update with app "video"); a camera's timeline is asked for with
// unit/load_video_timeline and comes back as the unit's video_timeline property.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * Registering first turns every relative time in the data's "video" section into an absolute time
 * by adding the moment of loading, then keeps issued tokens and started streams in local maps
 * only, so both are lost when the server stops. It adds handlers for token/list,
 * load_video_timeline and update_video_cameras, and wraps the existing token/update handler so
 * that only video create calls are answered here; that handler must already be registered, or the
 * !! lookup throws. The /video/v1/ route answers the clip, playlist and file downloads before any
 * check. Every other request needs an authorization header equal to an issued token and, except
 * for DELETE, a base_url equal to this server's url. A recording check passes only when the whole
 * asked span lies inside a single stored stretch of the camera, and a live stream skips it.
 */
private const val VIDEO_APP = "video"
private val media = File("stubs/server/media")

private fun json(element: JsonElement) = HttpReply(element.toString().toByteArray())

private fun error(code: Int) = json(JsonObject().apply { addProperty("error", code) })

internal fun TrackingServer.registerVideo() {
    val loaded = now()
    val video = data.getAsJsonObject("video")
    video.entrySet().forEach { (_, unit) ->
        unit.asJsonObject.getAsJsonObject("recordings").entrySet().forEach { (_, stretches) ->
            stretches.asJsonArray.forEach { s -> s.asJsonArray.apply { (0..1).forEach { set(it, JsonParser.parseString("${loaded + get(it).asLong}")) } } }
        }
        unit.asJsonObject.getAsJsonArray("files").forEach { it.asJsonObject.addProperty("start_time", loaded + it.asJsonObject["start_time"].asLong) }
    }
    /** The users' video tokens by user id. */
    val tokens = mutableMapOf<Long, String>()
    /** Started streams: id to unit, camera and start (null: live). */
    val streams = mutableMapOf<String, Triple<Long, Int, Long?>>()

    fun unitOf(id: Long) = units.firstOrNull { it["id"].asLong == id } ?: throw ServerError(7)
    fun hasCamera(unit: JsonObject, camera: Int) = camera in 1..16 &&
        (unit.getAsJsonObject("prp")?.get("video_channel_mask")?.asInt ?: 0) shr (camera - 1) and 1 == 1
    fun recordings(unitId: Long, camera: Int) = video.getAsJsonObject("$unitId")?.getAsJsonObject("recordings")
        ?.getAsJsonArray("$camera")?.map { it.asJsonArray[0].asLong to it.asJsonArray[1].asLong }.orEmpty()
    fun files(unitId: Long) = video.getAsJsonObject("$unitId")?.getAsJsonArray("files") ?: JsonArray().also {
        video.add("$unitId", JsonObject().apply { add("recordings", JsonObject()); add("files", it) })
    }
    fun userId(call: Call) = call.user.getAsJsonObject("item")["id"].asLong
    /** A unit's property changed: kept and told to every session. */
    fun setProperty(unit: JsonObject, name: String, value: String) {
        val prp = unit.getAsJsonObject("prp") ?: JsonObject().also { unit.add("prp", it) }
        prp.addProperty(name, value)
        changes.add(unit["id"].asLong to JsonObject().apply { add("prp", prp) })
    }

    services["token/list"] = { call ->
        JsonArray().apply {
            val token = tokens[userId(call)]
            if (call.params["app"]?.asString == VIDEO_APP && token != null) add(JsonObject().apply {
                addProperty("h", token)
                addProperty("app", VIDEO_APP)
            })
        }
    }
    val tokenUpdate = services["token/update"]!!
    services["token/update"] = { call ->
        if (call.params["app"]?.asString != VIDEO_APP || call.params["callMode"]?.asString != "create") tokenUpdate(call)
        else JsonObject().apply { addProperty("h", newId().also { tokens[userId(call)] = it }) }
    }
    services["unit/load_video_timeline"] = { call ->
        call.user
        val unit = unitOf(call.params["itemId"].asLong)
        val camera = call.params["cha_n"].asInt
        val from = call.params["timeFrom"].asLong
        val to = call.params["timeTo"].asLong
        if (!hasCamera(unit, camera) || from > to) throw ServerError(4)
        val previous = unit.getAsJsonObject("prp")?.get("video_timeline")?.let { JsonParser.parseString(it.asString).asJsonObject["update_time"].asLong } ?: 0
        setProperty(unit, "video_timeline", JsonObject().apply {
            addProperty("update_time", maxOf(now(), previous + 1))
            addProperty("start_time", from)
            addProperty("end_time", to)
            add("cha_ns", JsonArray().apply { add(camera) })
            add("timelines", JsonObject().apply {
                add("$camera", JsonArray().apply {
                    recordings(unit["id"].asLong, camera).filter { (start, end) -> start < to && end > from }.forEach { (start, end) ->
                        add(JsonObject().apply { addProperty("start_time", start); addProperty("end_time", end) })
                    }
                })
            })
        }.toString())
        JsonObject()
    }
    services["unit/update_video_cameras"] = { call ->
        call.user
        val unit = unitOf(call.params["itemId"].asLong)
        val cameras = call.params.getAsJsonArray("cameras") ?: throw ServerError(4)
        if (cameras.any { c -> c.asJsonArray.size() != 3 || c.asJsonArray[0].asInt !in 1..16 }) throw ServerError(4)
        setProperty(unit, "video_cameras", cameras.toString())
        JsonObject()
    }

    /** The REST calls: the playlist and media files go without a token, as the player asks for them. */
    routes["/video/v1/"] = route@{ request ->
        val parts = request.path.removePrefix("/video/v1/").split("/")
        when {
            parts == listOf("media", "clip.ts") -> return@route HttpReply(File(media, "clip.ts").readBytes(), "video/mp2t")
            parts.size == 4 && parts[0] == "streams" && parts[3] == "index.m3u8" -> {
                val stream = streams[parts[2]] ?: return@route HttpReply(ByteArray(0), "text/plain", 404)
                return@route HttpReply(("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\n$url/video/v1/media/clip.ts\n" +
                    if (stream.third != null) "#EXT-X-ENDLIST\n" else "").toByteArray(), "application/vnd.apple.mpegurl")
            }
            parts.size == 3 && parts[0] == "files" && request.method == "GET" -> {
                if (files(parts[1].toLong()).none { it.asJsonObject["name"].asString == parts[2] }) return@route HttpReply(ByteArray(0), "text/plain", 404)
                return@route HttpReply(File(media, "clip.mp4").readBytes(), "video/mp4")
            }
        }
        if (request.headers["authorization"] !in tokens.values) return@route error(7)
        if (request.method != "DELETE" && request.query["base_url"] != url) return@route error(4)
        val unit = units.firstOrNull { it["id"].asString == parts.getOrNull(1) } ?: return@route error(7)
        val unitId = unit["id"].asLong
        val camera = request.query["cha_n"]?.toIntOrNull() ?: 0
        val recorded = { start: Long, end: Long -> recordings(unitId, camera).any { (from, to) -> start >= from && end <= to } }
        when {
            parts.size == 2 && parts[0] == "streams" && request.method == "POST" -> {
                val start = request.query["time"]?.takeIf { it != "live" }?.toLong()
                if (!hasCamera(unit, camera) || start != null && !recorded(start, start)) return@route error(4)
                val id = newId()
                streams[id] = Triple(unitId, camera, start)
                json(JsonObject().apply { add("streams", JsonArray().apply { add(JsonObject().apply { addProperty("stream_id", id) }) }) })
            }
            parts.size == 3 && parts[0] == "streams" -> json(JsonObject().apply {
                add("streams", JsonArray().apply {
                    if (streams[parts[2]]?.first == unitId) add(JsonObject().apply { addProperty("stream_link", "index.m3u8") })
                })
            })
            parts.size == 2 && parts[0] == "files" && request.method == "POST" -> {
                val start = request.query["time"]?.toDoubleOrNull()?.toLong() ?: return@route error(4)
                val duration = request.query["duration"]?.toLongOrNull() ?: return@route error(4)
                if (duration <= 0 || !recorded(start, start + duration)) return@route error(4)
                val tag = JsonParser.parseString(request.body).asJsonObject.getAsJsonArray("tags")[0].asJsonObject
                files(unitId).add(JsonObject().apply {
                    addProperty("name", "${unitId}_${camera}_$start.mp4")
                    addProperty("cha_n", camera)
                    addProperty("start_time", start)
                    addProperty("duration", duration)
                    addProperty("event_time", tag["event_time"].asDouble.toLong())
                    addProperty("type", tag["type"].asString)
                    addProperty("manual", tag["manual"].asInt)
                })
                json(JsonObject())
            }
            parts.size == 2 && parts[0] == "files" -> {
                val from = request.query["time_from"]?.toLongOrNull() ?: 0
                val to = request.query["time_to"]?.toLongOrNull() ?: Long.MAX_VALUE
                json(JsonObject().apply {
                    add("files", JsonObject().apply {
                        files(unitId).map { it.asJsonObject }.filter { it["start_time"].asLong in from..to }.groupBy { it["cha_n"].asInt }.forEach { (channel, list) ->
                            add("$channel", JsonArray().apply {
                                list.forEach { file ->
                                    add(JsonObject().apply {
                                        addProperty("url", "$url/video/v1/files/$unitId/${file["name"].asString}")
                                        add("tags", JsonArray().apply {
                                            add(JsonObject().apply {
                                                add("start_time", file["start_time"])
                                                addProperty("type", file["type"]?.asString ?: "")
                                                add("event_time", file["event_time"] ?: file["start_time"])
                                                add("duration", file["duration"])
                                                addProperty("manual", file["manual"]?.asInt ?: 0)
                                                addProperty("cha_n", channel)
                                            })
                                        })
                                    })
                                }
                            })
                        }
                    })
                })
            }
            parts.size == 3 && parts[0] == "files" && request.method == "DELETE" -> {
                val file = files(unitId).firstOrNull { it.asJsonObject["name"].asString == parts[2] } ?: return@route error(4)
                files(unitId).remove(file)
                json(JsonObject())
            }
            else -> error(2)
        }
    }
}
