/*
 * Helpers that read a response body into a Gson tree and pull optional values from a JsonObject,
 * returning null when the key is absent or holds JSON null.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody

fun ResponseBody.toJsonTree(): JsonElement {
    val body = string()
    val parser = JsonParser()
    return parser.parse(body)
}

fun <T> JsonObject.check(key: String, to: (JsonElement) -> T): T? {
    return if (has(key) && !get(key).isJsonNull) {
        to(get(key))
    } else {
        null
    }
}

/**
 * A numeric value gives its Int, but a non-numeric string such as "abc" gives 0, not null.
 */
fun JsonObject.checkInt(key: String): Int? {
    return if (has(key) && !get(key).isJsonNull) {
        try {
            get(key).asInt
        } catch (e: NumberFormatException) {
            0
        }
    } else {
        null
    }
}

/**
 * Only 1 or 0 pass through: 5 becomes 0, as does a non-numeric string.
 */
fun JsonObject.checkIntBool(key: String): Int? {
    return if (has(key) && !get(key).isJsonNull) {
        try {
            get(key)
                    .asInt
                    .takeIf { it == 1 || it == 0 } // 1 or 0
                    ?: 0 // Something else
        } catch (e: NumberFormatException) {
            0
        }
    } else {
        null
    }
}
