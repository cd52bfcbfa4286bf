/*
 * Looks up the address of one point. It wraps the latitude and longitude in a one-element coords
 * array, sends that through GisApi, and reduces the answer list to its first address.
 */
package com.jalberix.wialon.remote.gis

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.gis.GisRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.gis.GisApi

class GisService(
    private val gisApi: GisApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BaseService(), GisRemote {

    override fun getAddress(latitude: Double, longitude: Double, sid: String): String {
        val params = JsonObject().apply {
            add("coords", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("lat", latitude)
                    addProperty("lon", longitude)
                })
            })
        }
        // An empty answer gives "" rather than an error, while an error response goes through
        // checkError instead.
        return checkError(gisApi.getAddresses(urlHelper.apiUrl, params.toString(), sid)).firstOrNull() ?: ""
    }
}
