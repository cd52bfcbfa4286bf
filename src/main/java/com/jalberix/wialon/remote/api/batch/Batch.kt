/*
 * Builds a core/batch request and splits its answer. The queued calls become the params array in
 * order. The answer array is parsed by index, each element by the parser of the call in the same
 * position. Batch then finds answers by service name.
 */
package com.jalberix.wialon.remote.api.batch

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser

/**
 * The calls of one core/batch request, each with the parser of its answer, in order.
 */
class BatchBuilder {

    /**
     * Order is the contract with the answer: element i of the answer belongs to call i.
     */
    private val calls = mutableListOf<Triple<String, JsonElement, ResponseParser<*>>>()

    /**
     * Returns the builder so that calls can be chained.
     */
    fun add(svc: String, params: JsonObject, parser: ResponseParser<*>): BatchBuilder {
        calls.add(Triple(svc, params, parser))
        return this
    }

    fun add(svc: String, params: Map<String, Any?>, parser: ResponseParser<*>) = add(svc, Gson().toJsonTree(params).asJsonObject, parser)

    /** The params of core/batch. */
    fun toParams() = JsonObject().apply {
        add("params", JsonArray().apply {
            // Each call becomes an object {"svc": name, "params": its params}.
            calls.forEach { (svc, params) -> add(JsonObject().apply { addProperty("svc", svc); add("params", params) }) }
        })
        addProperty("flags", 0)
    }

    /** Each answer of the batch parsed by its call's parser. */
    fun parse(answers: JsonArray) = Batch(calls.mapIndexed { index, call -> call.third.parse(answers[index]) }, calls.map { it.first })
}

/**
 * The answers of a batch, in the order of its calls.
 */
class Batch(val allResponse: List<RemoteResponse<*>>?, private val svcs: List<String>) {

    /**
     * Finds the first call with that service name. When a name repeats, later answers are
     * reachable only through allResponse; an unknown name gives index -1 and so null.
     */
    fun getResponseBySVC(svc: String): RemoteResponse<*>? = allResponse?.getOrNull(svcs.indexOf(svc))
}

interface BatchApi {
    fun batch(url: String, builder: BatchBuilder, sid: String): RemoteResponse<Batch>
}
