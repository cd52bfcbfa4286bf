/*
 * Turns an account-data reply body into expiration data. An error reported in the JSON becomes an
 * error response. Otherwise the day counter is read from the root, and the flags and minimum day
 * counter come from a plan object under settings. Missing settings or plan fields yield an empty
 * Error instead of data.
 */
package com.jalberix.wialon.remote.expiration

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

fun parseExpirationMessageResponse(response: Response): RemoteResponse<ExpirationData> {
    val responseJson = response.body?.toJsonTree()
    val error = responseJson.parseError()
    return if (error != null) {
        RemoteResponse(error)
    } else {
        // isJsonObject is checked first because hasValidObject calls asJsonObject, which throws on
        // a non-object element.
        if (responseJson!!.isJsonObject && hasValidObject(responseJson, "settings")) {
            val settings = responseJson.asJsonObject["settings"].asJsonObject
            val daysCounter = responseJson.asJsonObject["daysCounter"].asInt

            // The combined plan wins when both exist: settings holding both combined and personal
            // objects uses combined, and settings holding only personal uses personal.
            val planJson: JsonObject? = when {
                hasValidObject(settings, "combined") -> settings["combined"].asJsonObject
                hasValidObject(settings, "personal") -> settings["personal"].asJsonObject
                else -> null
            }
            return if (planJson != null
                && planJson.has("minDaysCounter") && planJson.has("flags")) {
                val flags = planJson["flags"].asInt
                val minDaysCounter = planJson["minDaysCounter"].asInt
                // The two trailing arguments are always false here.
                val data = ExpirationData(flags, daysCounter, minDaysCounter, false, false)
                RemoteResponse(data)
            } else {
                RemoteResponse(Error())
            }
        } else {
            RemoteResponse(Error())
        }
    }
}

/**
 * True only when the member exists and is itself a JSON object; a member holding a number or JSON
 * null gives false.
 */
private fun hasValidObject(element: JsonElement, memberName: String): Boolean {
    val jsonObject = element.asJsonObject
    return jsonObject.has(memberName) && jsonObject[memberName].isJsonObject
}
