/*
 * Deletes the geofence given by its resource and geofence ids through the geofence repository;
 * both ids stay 0 until params sets them, so params must precede run.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

class DeleteGeoFence @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : UseCase() {

    private var resourceId = 0L
    private var geoFenceId = 0L

    fun params(resourceId: Long, geoFenceId: Long): DeleteGeoFence {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        return this
    }

    override suspend fun run() = right(geoFenceRepository.delete(resourceId, geoFenceId))
}
