/*
 * Holds the server session of the signed-in account: login opens it, logout closes it, and the
 * other calls read what the session knows, such as the user, the server's time and zone, the
 * account's expiry and its services. The calls differ when no session is open: some give null or
 * empty values and getServerTimeWithZone throws, so callers check each call.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AccountExpiration
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.entities.MapSession
import com.jalberix.wialon.domain.entities.ServerTime

interface SessionRepository {
    /**
     * Opens a session on the account's server with its token.
     */
    fun login(account: AppAccount)

    /**
     * Closes the session that login opened.
     */
    fun logout()

    /**
     * The account of the open session, or null without one.
     */
    fun getAccountName(): String?

    /**
     * Revokes a token of the session's user on the server.
     */
    fun deleteToken(token: String)

    /**
     * The server's time now and the user's time zone; throws without a session.
     */
    fun getServerTimeWithZone(): ServerTime

    /**
     * Whether the session's user may use the server's service of this name.
     */
    fun hasService(name: String): Boolean

    fun getAccountExpiration(): AccountExpiration

    fun getUserName(): String

    /**
     * A link that shows the units to anyone for the seconds given; throws when the server gives none.
     */
    fun createLocatorUrl(seconds: Long, unitIds: LongArray): String

    /**
     * The server's address, the session and its user, for what a map loads from the server itself;
     * empty without a session.
     */
    fun getMapSession(): MapSession
}
