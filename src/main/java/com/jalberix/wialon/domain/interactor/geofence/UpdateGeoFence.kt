/*
 * Sends the geofence details set through params to the geofence repository and returns the saved
 * geofence as the success value.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** Saves a geofence, and the groups whose members changed (groupsForThisGeofence). */
class UpdateGeoFence @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : ResultUseCase<GeoFenceDomainEntity>() {

    /**
     * Being lateinit, it makes run throw UninitializedPropertyAccessException unless params was
     * called first.
     */
    private lateinit var geoFence: GeoFenceDetails

    fun params(geoFence: GeoFenceDetails): UpdateGeoFence {
        this.geoFence = geoFence
        return this
    }

    override suspend fun run() = right(geoFenceRepository.update(geoFence))
}
