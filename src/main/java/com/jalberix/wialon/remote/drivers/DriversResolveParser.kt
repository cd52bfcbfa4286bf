/*
 * Turns a resolve response into a list of Driver objects. After the parseError check, it walks
 * every array found among the top-level values of the JSON object and reads nm, ph and id from
 * each element as strings. An entry is kept unless both its name and phone are missing or empty.
 * Top-level keys are ignored and non-array values are skipped.
 */
package com.jalberix.wialon.remote.drivers

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.item.Driver
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError

class DriversResolveParser(gson: Gson) : ResponseParser<List<Driver>>(gson) {
    override fun parse(je: JsonElement?): RemoteResponse<List<Driver>> {
        val error = parseError(je)
        if (error != null) {
            return RemoteResponse(error)
        }
        val driversList = ArrayList<Driver>()
        // Example: {"a":[{"nm":"Ann","id":"5"},{"id":"6"}]} yields one driver named Ann with id 5
        // and an empty phone; the second entry is dropped.
        for ((_, value) in je!!.asJsonObject.entrySet()) {
            if (value.isJsonArray) {
                for (driverWrapper in value.asJsonArray) {
                    val driverJson = driverWrapper.asJsonObject
                    var name = ""
                    var phone = ""
                    var id = ""
                    if (driverJson.has("nm")) {
                        name = driverJson.get("nm").asString
                    }
                    if (driverJson.has("ph")) {
                        phone = driverJson.get("ph").asString
                    }
                    if (driverJson.has("id")) {
                        id = driverJson.get("id").asString
                    }
                    // Drivers without both a phone and a name are skipped
                    if (phone.isEmpty() && name.isEmpty()) {
                        continue
                    }

                    val driver = Driver().apply {
                        this.id = id
                        this.name = name
                        this.phone = phone
                    }
                    driversList.add(driver)
                }
            }

        }
        return RemoteResponse(driversList)
    }
}
