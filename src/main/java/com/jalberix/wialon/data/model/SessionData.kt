/*
 * A session as login returns it: its id, server versions, clock, base address, GIS addresses and
 * the signed-in user.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.remote.model.Features
import com.jalberix.wialon.remote.model.Property

/**
 * serverTime is the session's start on the server clock, in seconds.
 */
data class SessionData(
    val sessionId: String,
    val ajaxVersion: String,
    val localVersion: String,
    val serverTime: Long,
    val userData: UserData,
    val baseUrl: String,
    val gisGeocode: String,
    val gisRender: String
)

/**
 * measureSystem is the Int code that the repositories pass to server calls such as getEvents.
 */
data class UserData(
    val id: Long,
    val name: String,
    val resourceId: Long?,
    val measureSystem: Int,
    val property: Property?,
    val features: Features
)
