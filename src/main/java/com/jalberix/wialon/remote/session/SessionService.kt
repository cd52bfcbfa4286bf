/*
 * Session calls to the server: token login, logout, token deletion, and making locator and video
 * tokens. Each method builds its params as JSON text, calls SessionApi at the API URL and passes
 * the result through checkError. loginToken is the only call made without a session id.
 */
package com.jalberix.wialon.remote.session

import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.remote.api.BaseService

class SessionService(private val sessionApi: SessionApi, private val urlHelper: UrlHelper) : BaseService(), SessionRemote {

    override fun loginToken(token: String) =
        sessionApi.loginToken(urlHelper.apiUrl, JsonObject().apply { addProperty("token", token) }.toString())
            .checkError().toData()

    override fun logout(sid: String) {
        sessionApi.logout(urlHelper.apiUrl, sid).checkError()
    }

    override fun deleteToken(token: String, sid: String) {
        val params = JsonObject().apply {
            addProperty("callMode", "delete")
            addProperty("h", token)
        }
        sessionApi.deleteToken(urlHelper.apiUrl, params.toString(), sid).checkError()
    }

    /**
     * Makes a token for the locator app that lasts the given number of seconds (3600 is one hour)
     * and covers the listed units. The unit ids go as a JSON array.
     */
    override fun createLocatorToken(userId: Long, seconds: Long, unitIds: LongArray, sid: String): String {
        val params = JsonObject().apply {
            addProperty("callMode", "create")
            addProperty("userId", userId)
            addProperty("app", "locator")
            addProperty("dur", seconds)
            add("items", com.google.gson.Gson().toJsonTree(unitIds))
        }
        return sessionApi.createLocatorUrl(urlHelper.apiUrl, params.toString(), sid).checkError()
    }

    /**
     * Any failure of the list call, not only an empty list, falls through to creating a token. The
     * create call reuses the same params object with callMode added.
     */
    override fun getVideoToken(userId: Long, sid: String): String {
        val params = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("app", VIDEO_APP)
        }
        // An empty token list makes the list call throw: then a token is made.
        return runCatching { sessionApi.getVideoToken(urlHelper.apiUrl, params.toString(), sid).checkError() }.getOrNull()
            ?: sessionApi.createVideoToken(urlHelper.apiUrl, params.apply { addProperty("callMode", "create") }.toString(), sid).checkError()
    }

    companion object {
        private const val VIDEO_APP = "video"
    }
}
