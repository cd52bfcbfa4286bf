/*
 * Reads the user's geofence rights from the geofence repository in one call and returns the pair
 * it gives: the resource map first, then the notification flag.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** The resources whose geofences the user may edit (id to true), and whether notifications too. */
class GetGeoFenceAccess @Inject constructor(private val geoFenceRepository: GeoFenceRepository) :
    ResultUseCase<Pair<Map<Long, Boolean>, Boolean>>() {

    override suspend fun run() = right(geoFenceRepository.getAccess())
}
