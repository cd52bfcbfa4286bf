/*
 * Loads one geofence's details by resource and geofence id through the geofence repository, asking
 * for the measure only when withMeasure is true. Params must be called first, since until then the
 * ids stay 0 and the flag false.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** A geofence's details with its points; with its resource's measure when withMeasure. */
class LoadGeoFenceDetails @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : ResultUseCase<GeoFenceDetails>() {

    private var resourceId = 0L
    private var geoFenceId = 0L
    private var withMeasure = false

    fun params(resourceId: Long, geoFenceId: Long, withMeasure: Boolean): LoadGeoFenceDetails {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.withMeasure = withMeasure
        return this
    }

    override suspend fun run() = right(geoFenceRepository.getDetails(resourceId, geoFenceId, withMeasure))
}
