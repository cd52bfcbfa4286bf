/*
 * Reads a server error object from parsed JSON or from an HTTP response body. Every path that
 * finds no error, or cannot read one, returns null.
 */
package com.jalberix.wialon.remote.api

import com.google.gson.JsonElement
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

/**
 * The server answers an error as {"error": code, "reason": text}; an error code of 0 is no error.
 */
fun JsonElement?.parseError(): Error? {
    // Arrays, primitives, JSON null and a missing element all give null.
    val json = this?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
    // A missing or non-primitive error field gives null; a primitive that Gson cannot read as an
    // int throws from asInt.
    val code = json.get("error")?.takeIf { it.isJsonPrimitive }?.asInt ?: return null
    // A missing reason becomes an empty string.
    return if (code == 0) null else Error(code, json.get("reason")?.asString ?: "")
}

/**
 * The extension and this function compile to the same static JVM signature, so one of them needs a
 * different JVM name.
 */
@JvmName("parseErrorOf")
fun parseError(json: JsonElement?): Error? = json.parseError()

/**
 * Reads the body, so the response cannot be read again afterwards.
 */
fun Response.parseError(): Error? = try {
    body?.toJsonTree().parseError()
} catch (e: Exception) {
    // Any failure while reading or parsing the body gives null, as if there were no error.
    null
}
