/*
 * Turns one push notification JSON into a NotificationMessage. It accepts either a wrapper object
 * with a "msg" field or the message object itself. It reads the text from "t", the sender fields
 * from "cp", and the unit and position fields from "p", and keeps the defaults below for any field
 * that is absent. The unit id and the user id must be present, because the result is built with
 * non-null assertions on both.
 */
package com.jalberix.wialon.pushes

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.domain.entities.Item
import com.jalberix.wialon.domain.entities.NotificationMessage

// topic example
// depot/ip/push/"203.0.113.15.."
// payload example
// {"msg": {"id":1599136437055, "t":1461247917, "ns":"A",     "p":{"y":12.000000,"unm":"Zone name","uid":10002468,"nf":"Zone 1","tm":1461247910,"x":24.000000},    "nid":1464591247269300509, "cp":{"ui":2000055,"un":"client","uh":"2fc35371"}    }   }
fun parsePushMessage(msgElem: JsonElement): NotificationMessage {
    var msgJson: JsonObject
    // Both the wrapped and the bare form are accepted, so a caller can pass the whole payload or
    // just its inner object.
    if (msgElem.asJsonObject.has("msg")) {
        msgJson = msgElem.asJsonObject.get("msg").asJsonObject
    } else {
        msgJson = msgElem.asJsonObject
    }

    val text = msgJson["t"].asString
    var unitName = ""
    var userHash = 0
    var userId: Long? = null
    var userName = ""
    // The default is the current time in seconds, matching the seconds-based "tm" field that
    // replaces it when present.
    var timestamp = System.currentTimeMillis() / 1000
    var notificationName = ""
    var unitId: Long? = null
    var latitude: Double? = null
    var longitude: Double? = null


    val cp: JsonElement? = msgJson["cp"]
    cp?.let {
        if (it.isJsonObject) {
            if (it.asJsonObject.has("un")) {
                userName = it.asJsonObject.get("un").asString
            }

            if (it.asJsonObject.has("ui")) {
                userId = it.asJsonObject.get("ui").asLong
            }

            if (it.asJsonObject.has("uh")) {
                // "uh" is hex text; it is parsed to a Long and then cut to its low 32 bits, so
                // values above 7fffffff become negative Ints.
                userHash = it.asJsonObject.get("uh").asString.toLong(16).toInt()
            }
        }
    }


    val p: JsonElement? = if (msgJson.has("p")) msgJson["p"] else null
    p?.let {
        if (it.isJsonObject) {
            if (it.asJsonObject.has("nf")) {
                notificationName = it.asJsonObject.get("nf").asString
            }

            if (it.asJsonObject.has("uid")) {
                unitId = it.asJsonObject.get("uid").asLong
            }

            if (it.asJsonObject.has("tm")) {
                timestamp = it.asJsonObject.get("tm").asLong
            }

            if (it.asJsonObject.has("y")) {
                latitude = it.asJsonObject.get("y").asDouble
            }

            if (it.asJsonObject.has("x")) {
                longitude = it.asJsonObject.get("x").asDouble
            }

            if (it.asJsonObject.has("unm")) {
                unitName = it.asJsonObject.get("unm").asString
            }


        }
    }



    // user id ("cp.ui") and unit id ("p.uid") are required
    val item: Item = Item(unitId!!, unitName, null, false)

    return NotificationMessage(
            userName,
            userId!!,
            item,
            text, notificationName, timestamp, null, latitude, longitude, userHash)
}
