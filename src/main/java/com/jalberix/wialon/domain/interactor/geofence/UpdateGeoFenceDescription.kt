/*
 * Replaces only the description of the geofence given by its resource and geofence ids, with one
 * repository call; params must precede run, or ids of 0 and an empty description are sent.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

class UpdateGeoFenceDescription @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : UseCase() {

    private var resourceId = 0L
    private var geoFenceId = 0L
    private var description = ""

    fun params(resourceId: Long, geoFenceId: Long, description: String): UpdateGeoFenceDescription {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.description = description
        return this
    }

    override suspend fun run() = right(geoFenceRepository.updateDescription(resourceId, geoFenceId, description))
}
