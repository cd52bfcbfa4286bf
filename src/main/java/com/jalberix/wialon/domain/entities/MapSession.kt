package com.jalberix.wialon.domain.entities

/**
 * What a map needs to load its own layers from the server: the server's address, the session id
 * and the session's user.
 */
class MapSession(val baseUrl: String, val sessionId: String, val userId: Long)
