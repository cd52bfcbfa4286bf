/*
 * Server calls for the session: token login, logout, token removal, and the tokens behind locator
 * links and video access.
 */
package com.jalberix.wialon.data.repository.session

import com.jalberix.wialon.data.model.SessionData

interface SessionRemote {
    fun loginToken(token: String): SessionData
    fun logout(sid: String)
    /**
     * Needs an open session's id.
     */
    fun deleteToken(token: String, sid: String)

    /** A token for the locator page that shows the units for the seconds given, or "". */
    fun createLocatorToken(userId: Long, seconds: Long, unitIds: LongArray, sid: String): String

    /** The user's token for the video server; made when the user has none. */
    fun getVideoToken(userId: Long, sid: String): String
}
