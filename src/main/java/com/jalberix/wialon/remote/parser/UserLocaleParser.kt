/*
 * Turns a JSON response into a RemoteResponse holding a UserLocaleResponse: an error reported by
 * parseError is returned first, a non-null element is bound through Gson, and a JSON null yields a
 * RemoteResponse carrying a default Error.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.item.UserLocaleResponse
import com.jalberix.wialon.remote.model.Error

class UserLocaleParser(gson : Gson) : ResponseParser<UserLocaleResponse>(gson) {

    override fun parse(je: JsonElement?): RemoteResponse<UserLocaleResponse> {
        val error = je.parseError()
        if(error!= null) {
            return RemoteResponse(error)
        }

        // Reached only when parseError found nothing, so a JSON null here falls through to the
        // default Error below.
        if (!je!!.isJsonNull) {
            val userLocale = gson.fromJson<UserLocaleResponse>(je, object : TypeToken<UserLocaleResponse>() {}.type)
            return RemoteResponse(userLocale)
        }

        return RemoteResponse(Error())
    }
}
