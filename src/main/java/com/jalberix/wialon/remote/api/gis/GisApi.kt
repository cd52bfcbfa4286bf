/*
 * Turns coordinates into addresses: GisApiImpl sends the caller's JSON params to gis/geocode
 * through the client's ajax call and passes the answer to parseGetAddressResponse, and withTry
 * wraps either the result or the failure in a RemoteResponse.
 */
package com.jalberix.wialon.remote.api.gis

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.item.parseGetAddressResponse

interface GisApi {
    /** The addresses of the places given in params ("coords": [{"lat", "lon"}]). */
    fun getAddresses(url: String, paramsJson: String, sid: String): RemoteResponse<List<String>>
}

class GisApiImpl(private val client: ApiClient) : BaseApi(), GisApi {

    override fun getAddresses(url: String, paramsJson: String, sid: String) = withTry {
        parseGetAddressResponse(client.ajax(url, "gis/geocode", paramsJson, sid))
    }
}
