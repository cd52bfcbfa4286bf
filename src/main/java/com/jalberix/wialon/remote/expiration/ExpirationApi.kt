/*
 * Declares the call that loads expiration data with JSON params built by the caller, answered in a
 * RemoteResponse.
 */
package com.jalberix.wialon.remote.expiration

import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.remote.api.RemoteResponse

interface ExpirationApi {
    fun loadExpirationData(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ExpirationData>
}
