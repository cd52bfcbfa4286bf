/*
 * Sends one POST for the core/get_account_data service with the caller's JSON params and session
 * id, then passes a successful HTTP reply to parseExpirationMessageResponse; the whole request
 * runs inside the inherited withTry wrapper.
 */
package com.jalberix.wialon.remote.expiration

import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse

class ExpirationApiImpl(private val client: ApiClient) : BaseApi(), ExpirationApi {

    override fun loadExpirationData(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): RemoteResponse<ExpirationData> {
        return withTry {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.Params()
            params.put("svc", "core/get_account_data")
            params.put("params", paramsJson)
            params.put("sid", sid)
            val response = client.callPost(url, params)
            // A failed HTTP status skips parsing and goes to throwNetworkException, so only
            // successful bodies reach the JSON parser.
            if (response.isSuccessful) {
                parseExpirationMessageResponse(response)
            } else {
                throwNetworkException(response)
            }
        }
    }
}
