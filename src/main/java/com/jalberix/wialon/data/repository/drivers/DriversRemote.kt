/*
 * Server call for the drivers and trailers of one unit under a session id.
 */
package com.jalberix.wialon.data.repository.drivers

import com.jalberix.wialon.data.model.item.Driver
import com.jalberix.wialon.data.model.item.Trailer

interface DriversRemote {
    /** The drivers and the trailers bound to the unit. */
    fun getDriversAndTrailers(unitId: Long, sid: String): Pair<List<Driver>, List<Trailer>>
}
