/*
 * Implements ItemApi: avl_evts is a plain GET whose only parameter is the sid, unit/get_states
 * goes through the client's ajax call, and both answers are parsed inside withTry.
 */
package com.jalberix.wialon.remote.api.item

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.item.parseAvlEventsResponse
import com.jalberix.wialon.remote.item.parseUnitStateResponse

class ItemApiImpl(private val client: ApiClient) : BaseApi(), ItemApi {

    override fun getAvlEvents(url: String, sid: String) = withTry {
        val response = client.callGet("$url/avl_evts", ApiClient.Params().apply { put("sid", sid) })
        // A reply that is not successful is thrown as a network error before it reaches the
        // parser, and withTry then reports that error.
        if (!response.isSuccessful) throwNetworkException(response)
        parseAvlEventsResponse(response)
    }

    override fun getUnitsState(url: String, paramsJson: String, sid: String) = withTry {
        parseUnitStateResponse(client.ajax(url, "unit/get_states", paramsJson, sid))
    }
}
