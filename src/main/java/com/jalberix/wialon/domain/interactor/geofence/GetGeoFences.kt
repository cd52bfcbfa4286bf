/*
 * Returns the geofence repository's list as the success value, with no parameters;
 * GetZonesWithUnits reads the same list to match units against geofences.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** The geofences of the user's resources, by name. */
class GetGeoFences @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : ResultUseCase<List<GeoFenceDomainEntity>>() {

    override suspend fun run() = right(geoFenceRepository.getGeoFences())
}
