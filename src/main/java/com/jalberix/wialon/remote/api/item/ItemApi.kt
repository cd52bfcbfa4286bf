/*
 * Declares the two item reads the services use: the session's change feed and the trip states of
 * units. Each is addressed by the server URL and the session id and is answered as a
 * RemoteResponse.
 */
package com.jalberix.wialon.remote.api.item

import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.item.ItemEventsResponse
import com.jalberix.wialon.remote.item.UnitsStateResponse

interface ItemApi {
    /** The changes of the session's items since the last call (avl_evts). */
    fun getAvlEvents(url: String, sid: String): RemoteResponse<ItemEventsResponse>

    /** The trip state of each of the units. */
    fun getUnitsState(url: String, paramsJson: String, sid: String): RemoteResponse<UnitsStateResponse>
}
