/*
 * Turns an item's raw property JSON into a Property. parseProperty reads each known key through
 * check, checkInt or checkIntBool and stores what they yield. Values that are JSON held inside a
 * string go to private parsers, which parse the text a second time with Gson. Those parsers catch
 * every exception and fall back to null, [0], {0: [0]} or an empty list. parseMessagesProperty
 * fills only the user notification list, from a two-element array holding a unit id and a
 * notification.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.MessageContents
import com.jalberix.wialon.data.model.Timeline
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.VideoTimelineModel
import com.jalberix.wialon.remote.model.Property

/**
 * Only the keys listed here are read; any other key in jo is ignored.
 */
fun parseProperty(gson: Gson, jo: JsonObject): Property {
    val property = Property()
    with(jo) {
        // The only key here read as a Long; the others use the Int helpers.
        property.gprsDuration = check("mu_gprs_durr", JsonElement::getAsLong)
        property.mapLayer = checkInt("m_ml")
        property.ringtoneId = checkInt("m_rt")
        property.timeZone = checkInt("tz")
        property.showDirection = checkInt("muf")
        // These keys go through checkIntBool and the ones above through checkInt, yet both store
        // an Int.
        property.imageRotation = checkIntBool("img_rot")
        property.monitoringMode = checkIntBool("m_mm")
        property.trafficLayer = checkIntBool("m_mt")
        property.unitIcons = checkIntBool("m_ui")
        property.unitNames = checkIntBool("m_un")
        property.groupUnits = checkIntBool("m_gu")
        property.geofences = checkIntBool("m_ge")
        property.geofenceInsteadAddress = checkIntBool("m_gia")

        // distinct() keeps the first occurrence of each id in its original order.
        property.mobileMonitoringUnitIds = check("m_monu") { parseMonitoringIds(gson, it).distinct() }
        property.hostingMonitoringUnitIds = check("monu") { parseMonitoringIds(gson, it).distinct() }
        // Unlike the id lists above, these come from parseMonitoringUnitsCreatedIds and are not
        // deduplicated.
        property.hostingMonitoringUnitsCreatedIds = check("mon_units_update") {
            parseMonitoringUnitsCreatedIds(gson, it)
        }
        property.mobileMonitoringUnitsCreatedIds = check("mon_units_update_m") {
            parseMonitoringUnitsCreatedIds(gson, it)
        }

        property.mobileMonitoringGroupIds = check("m_mongr") { parseGroupIds(gson, it) }
        property.hostingMonitoringGroupIds = check("mongr") { parseGroupIds(gson, it) }

        property.email = check("email") { it.asString }
        property.addressFormat = check("us_addr_fmt") { it.asString }

        property.mapZonesOld = check("zlst") { it.asString }
        property.mapZones = check("znsvlist") { it.asString }
        property.znsn = check("znsn") { it.asString }
        property.zlg = check("zlg") { it.asString }

        // parseVideoTimeline gives null on any failure, which is the same value the field holds
        // when nothing is set.
        property.videoTimeline = check("video_timeline") { parseVideoTimeline(gson, it) }
        property.videoChannelMask = checkInt("video_channel_mask")
        property.videoChannelMaskUserOverride = checkInt("video_channel_mask_user_override")
        // The value is JSON text of an array of arrays, and each inner array is read as an int, an
        // int and a string in that order. For example, [[1,0,"Front"]] gives Triple(1, 0,
        // "Front").
        property.videoCameras = check("video_cameras") { cameras ->
            JsonParser().parse(cameras.asString).asJsonArray.map { it.asJsonArray.let { c -> Triple(c[0].asInt, c[1].asInt, c[2].asString) } }
        }
    }
    return property
}

private fun parseVideoTimeline(gson: Gson, je: JsonElement): VideoTimelineModel? {
    return try {
        // The property value is itself JSON text, so it is parsed a second time. Any missing field
        // or malformed text ends in the catch and yields null rather than a partial model.
        val timeline = JsonParser().parse(je.asString).asJsonObject
        val updateTime = timeline.get("update_time").asLong
        val startTime = timeline.get("start_time").asLong
        val endTime = timeline.get("end_time").asLong
        // Only the first channel in "cha_ns" is used. Its number, as a string, is the key into
        // "timelines", e.g. channel 3 reads timelines["3"].
        val chaNs = timeline.get("cha_ns")
            .asJsonArray.first().asInt
        val timelines: List<Timeline> = timeline.get("timelines")
            .asJsonObject.get(chaNs.toString())
            .let { gson.fromJson<List<Timeline>>(it.toString(), object : TypeToken<List<Timeline>>() {}.type) }

        VideoTimelineModel(
            updateTime = updateTime,
            startTime = startTime,
            endTime = endTime,
            timelines = timelines
        )
    } catch (e: Exception) {
        null
    }
}

/**
 * Takes a two-element array, a unit id and then a notification, and returns a Property whose only
 * set field is userNotifications. That list holds at most one entry: the parsed notification, or a
 * placeholder when the second element is null.
 */
fun parseMessagesProperty(ja: JsonArray): Property = Property().apply {
    val unitId = ja[0]?.asInt

    val userNotificationList = mutableListOf<UserNotificationModel>()

    val notification = ja[1]
    // An object without "id" adds no entry at all, not even the placeholder below.
    if (notification?.isJsonObject == true && notification.asJsonObject.has("id")) {
        // Once id is present, d, h and t are required: a missing one throws here, because nothing
        // in this function catches it.
        val content = notification.asJsonObject["d"].asString
        val message = notification.asJsonObject["h"].asString
        val timemark = notification.asJsonObject["t"].asLong
        val id = notification.asJsonObject["id"].asInt
        // "d" holds JSON text. When it has no "body", a single space is stored as the body.
        val parsedContent = JsonParser().parse(content)
        val body = if (parsedContent.asJsonObject.has("body")) parsedContent.asJsonObject["body"].asString else " "
        // The entry is stored unread. h becomes the message and the fifth argument is always an
        // empty string.
        userNotificationList.add(UserNotificationModel(unitId, timemark, MessageContents(body), message, "", isRead = false))
    }

    if (ja[1].isJsonNull || ja[1] == null) { // no notification: add an empty placeholder entry
        userNotificationList.add(UserNotificationModel(unitId, 0L, null, "", "", isRead = false))
    }

    userNotifications = userNotificationList
}

/**
 * Expects the text of a JSON object mapping a group id to member ids. For example,
 * {"0":[5],"12":[7,9]} gives {12: [7, 9]}, while {"0":[5]} alone gives {0: [0]}.
 */
private fun parseGroupIds(gson: Gson, je: JsonElement): Map<Long, List<Long>> {
    return try {
        val string = je.asString
        val groups: Map<Long, List<Long>> = gson.fromJson(string, object : TypeToken<Map<Long, List<Long>>>() {}.type)
        // Entries keyed 0 are dropped. If nothing is left, or parsing fails, the result is the
        // fixed map {0: [0]}, so callers never get an empty map.
        groups.filter { it.key != 0L }
            .takeIf { it.isNotEmpty() }
            ?: mapOf(0L to listOf(0L))
    } catch (e: Exception) {
        mapOf(0L to listOf(0L))
    }
}

/**
 * Expects the text of a JSON array of ids. For example, "[4,4,7]" gives [4, 4, 7], which
 * parseProperty reduces to [4, 7] with distinct.
 */
private fun parseMonitoringIds(gson: Gson, je: JsonElement): List<Long> {
    return try {
        // On failure this returns [0] rather than an empty list, the same fallback value that
        // parseGroupIds uses.
        gson.fromJson(je.asString, object : TypeToken<List<Long>>() {}.type)
    } catch (e: Exception) {
        listOf(0L)
    }
}

/**
 * Expects the text of an object of id lists. For example, {"add":[5,6],"other":[2]} gives [5, 6].
 */
private fun parseMonitoringUnitsCreatedIds(gson: Gson, je: JsonElement): List<Long> {
    return try {
        val created: Map<String, List<Long>> = gson.fromJson(je.asString, object : TypeToken<Map<String, List<Long>>>() {}.type)
        // Only the "add" list is kept. Other keys are ignored, and a missing key or bad text gives
        // an empty list.
        if (created.containsKey("add")) {
            // An "add" key that holds JSON null maps to null, which becomes an empty list here.
            created["add"] ?: emptyList()
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        emptyList()
    }
}
