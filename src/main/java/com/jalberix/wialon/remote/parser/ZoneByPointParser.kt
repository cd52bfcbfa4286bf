/*
 * Converts an object response into an insertion-ordered map from each key to the numbers found in
 * its array, unless parseError reports an error.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError

class ZoneByPointParser(gson : Gson) : ResponseParser<Map<String, List<Long>>>(gson) {
    override fun parse(je: JsonElement?): RemoteResponse<Map<String, List<Long>>> {
        val error = je.parseError()
        if (error != null) {
            return RemoteResponse(error)
        }

        val result = LinkedHashMap<String, List<Long>>()

        // Every key is kept: a non-array value, or an array with no primitives, maps to an empty
        // list, so {"5":[1,2],"6":null} gives 5 to [1,2] and 6 to [].
        je!!.asJsonObject.entrySet().forEach { entry ->
            val list = ArrayList<Long>()
            if (entry.value.isJsonArray) {
                entry.value.asJsonArray.forEach { value ->
                    if (value.isJsonPrimitive) {
                        list.add(value.asLong)
                    }
                }
            }
            result.put(entry.key, list)
        }

        return RemoteResponse(result)
    }
}
