/*
 * Builds a list of UserNotificationModel from an array response, or passes on the error that
 * parseError reports. Each array element must be an object holding both "d" and "i". Its "d"
 * object's "usnf" object is walked entry by entry, and each entry value that has its own "d"
 * becomes one notification. That inner "d" string is itself parsed as JSON to pull out its "body"
 * text, and the raw string is kept when it cannot be read that way.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.wialon.data.model.MessageContents
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError

class UserMessagesParser(gson : Gson) : ResponseParser<List<UserNotificationModel>>(gson) {
    override fun parse(je: JsonElement?): RemoteResponse<List<UserNotificationModel>> {

        val parseError = je.parseError()
        var remoteResponse : RemoteResponse<List<UserNotificationModel>>
        if (parseError != null) {
            remoteResponse = RemoteResponse(error = parseError)
        } else {
            val items = mutableListOf<UserNotificationModel>()
            // Elements lacking "d" or "i", or whose "d" has no "usnf", add nothing, so the result
            // can be an empty list rather than an error.
            je?.asJsonArray?.forEach { jsonElement ->
                val jsonObject = jsonElement.asJsonObject
                if (jsonObject.has("d") && jsonObject.has("i")) {
                    val jsonD = jsonObject.get("d")
                    val jsonDAsJsonObject = jsonD.asJsonObject
                    if (jsonDAsJsonObject.has("usnf")) {
                        val jsonItemD = jsonDAsJsonObject.get("usnf")
                        val itemD = jsonItemD.asJsonObject
                        val itemObjs = itemD.entrySet()
                        itemObjs.forEach { entry ->
                            if (entry.value.asJsonObject.has("d")) {
                                val sDValue = entry.value.asJsonObject.get("d").asString
                                val sHValue = entry.value.asJsonObject["h"].asString
                                val tValue = entry.value.asJsonObject["t"].asLong
                                val idValue = entry.value.asJsonObject["id"].asInt

                                var tempText:String

                                // For a d of {"body":"Hi"} the text is Hi; a JSON object without
                                // body gives a single space; text that cannot be read as a JSON
                                // object lands in the catch and is kept unchanged.
                                try {
                                    val jsonObject = JsonParser().parse(sDValue)
                                    tempText = if (jsonObject.asJsonObject.has("body")) {
                                        jsonObject.asJsonObject.get("body").asString
                                    } else {
                                        " "
                                    }
                                } catch (ex:Exception){
                                    tempText = sDValue
                                }

                                // musicFile starts empty and isSelected starts false, because
                                // nothing in the response sets them.
                                items.add(UserNotificationModel(id = idValue,
                                        creationTime = tValue,
                                        jsonD = MessageContents(tempText),
                                        jsonH = sHValue,
                                        musicFile = "",
                                        isSelected = false))
                            }
                        }
                    }
                }
            }
            remoteResponse = RemoteResponse(items)
        }

        return  remoteResponse
    }


}
