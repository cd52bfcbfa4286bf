/*
 * Raw session endpoints. Each takes the API URL and, where needed, JSON params as text and the
 * session id, and returns a RemoteResponse that SessionService checks. The two login calls take no
 * sid and return a Session.
 */
package com.jalberix.wialon.remote.session

import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.model.Session

interface SessionApi {
    fun loginToken(endpoint: String, paramsJson: String): RemoteResponse<Session>
    fun loginAuthHash(endpoint: String, paramsJson: String): RemoteResponse<Session>
    fun deleteToken(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit>
    fun logout(endpoint: String, sid: String): RemoteResponse<Unit>
    fun checkSession(endpoint: String, sid: String): RemoteResponse<Unit>
    fun getVideoToken(endpoint: String, paramsJson: String, sid: String): RemoteResponse<String>
    fun createVideoToken(endpoint: String, paramsJson: String, sid: String): RemoteResponse<String>
    fun createLocatorUrl(endpoint: String, paramsJson: String, sid: String): RemoteResponse<String>
}
