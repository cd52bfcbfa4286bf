/*
 * The data a login returns: the session id, the versions, the start time, the signed-in user, the
 * base and service URLs, and the account features.
 */
package com.jalberix.wialon.remote.model

class Session(
    val sessionId: String,
    val ajaxVersion: String,
    val sessionStartTime: Long,
    val localVersion: String,
    val user: Item,
    val baseUrl: String,
    val gisGeocode: String,
    val gisRender: String,
    val features: Features
)
