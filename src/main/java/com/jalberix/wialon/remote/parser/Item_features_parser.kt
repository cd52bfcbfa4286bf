/*
 * Builds Features from a JsonObject, reading "unlim" as a boolean and "svcs" as a String-to-Int
 * map, each null when absent.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.model.Features

fun parseFeatures(gson: Gson, jo: JsonObject) : Features {
    val entity = Features()

    entity.unlim = jo.check("unlim") { it.asBoolean }

    entity.allowedServices = jo.check("svcs") {
        // The anonymous TypeToken subclass keeps the generic HashMap<String, Int> type for Gson.
        val type = object : TypeToken<HashMap<String, Int>>() {
        }.type
        gson.fromJson<HashMap<String, Int>>(it, type)
    }

    return entity
}
