/*
 * A parser maps one JSON answer to a RemoteResponse; ErrorParser only checks for a server error.
 */
package com.jalberix.wialon.remote.api

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * Turns one answer into its result or the server's error.
 */
abstract class ResponseParser<T>(protected val gson: Gson = Gson()) {
    abstract fun parse(je: JsonElement?): RemoteResponse<T>
}

/**
 * For calls whose answer only tells of an error.
 */
class ErrorParser(gson: Gson) : ResponseParser<Unit>(gson) {
    /**
     * Without an error the result is Unit, so a success carries no data.
     */
    override fun parse(je: JsonElement?) = je.parseError()?.let { RemoteResponse<Unit>(it) } ?: RemoteResponse(Unit)
}
