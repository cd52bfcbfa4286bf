/*
 * Asks the geofence repository for a measure system and returns it as the success value; it takes
 * no parameters.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** The measure system of the resource new geofences go to. */
class GetCurrentResourceMeasure @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : ResultUseCase<Int>() {

    /**
     * Null passes no resource id, unlike GetResourceMeasure, which passes the one set through
     * param.
     */
    override suspend fun run() = right(geoFenceRepository.getMeasure(null))
}
