/*
 * Fetches a unit's drivers and trailers in one batch request. Both service calls get the same
 * unitId params, each with its own Gson-backed resolve parser. The two answers are then read back
 * from the batch by their service names.
 */
package com.jalberix.wialon.remote.drivers

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.item.Driver
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.repository.drivers.DriversRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder

class DriversService(private val batchApi: BatchApi, private val urlHelper: UrlHelper) : BaseService(), DriversRemote {

    @Suppress("UNCHECKED_CAST")
    override fun getDriversAndTrailers(unitId: Long, sid: String): Pair<List<Driver>, List<Trailer>> {
        val params = JsonObject().apply { addProperty("unitId", unitId) }
        val builder = BatchBuilder()
            .add(DRIVERS, params, DriversResolveParser(Gson()))
            .add(TRAILERS, params, TrailersResolveParser(Gson()))
        // checkError first fails the whole request if the batch failed, and then each entry's own
        // error is checked. The !! throws if the batch has no answer for a name, and the casts
        // rely on the result type of each parser.
        val batch = checkError(batchApi.batch(urlHelper.apiUrl, builder, sid))
        return Pair(checkError(batch.getResponseBySVC(DRIVERS)!!) as List<Driver>,
            checkError(batch.getResponseBySVC(TRAILERS)!!) as List<Trailer>)
    }

    companion object {
        private const val DRIVERS = "resource/get_unit_drivers"
        private const val TRAILERS = "resource/get_unit_trailers"
    }
}
