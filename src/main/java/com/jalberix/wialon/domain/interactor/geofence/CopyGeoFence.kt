/*
 * Asks the geofence repository to copy the geofence given by its resource and geofence ids, with
 * the postfix for the new name, and returns the new geofence. Params must be called first, or ids
 * of 0 and an empty postfix are used.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** A copy of a geofence in its resource, named with the postfix. */
class CopyGeoFence @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : ResultUseCase<GeoFenceDomainEntity>() {

    private var resourceId = 0L
    private var geoFenceId = 0L
    private var postfix = ""

    fun params(resourceId: Long, geoFenceId: Long, postfix: String): CopyGeoFence {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.postfix = postfix
        return this
    }

    override suspend fun run() = right(geoFenceRepository.copy(resourceId, geoFenceId, postfix))
}
