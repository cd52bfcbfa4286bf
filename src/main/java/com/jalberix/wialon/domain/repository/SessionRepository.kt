package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppAccount

interface SessionRepository {
    /**
     * Opens a session on the account's server with its token.
     */
    fun login(account: AppAccount)

    fun logout()

    /**
     * The account of the open session, or null without one.
     */
    fun getAccountName(): String?

    /**
     * Revokes a token of the session's user on the server.
     */
    fun deleteToken(token: String)
}
