/*
 * Returns the measure system of the resource chosen through param, read from the geofence
 * repository; param must be called first, since until then the id is 0.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** The resource's measure system (0 and 3 are metric). */
class GetResourceMeasure @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : ResultUseCase<Int>() {

    private var resourceId = 0L

    fun param(resourceId: Long): GetResourceMeasure {
        this.resourceId = resourceId
        return this
    }

    override suspend fun run() = right(geoFenceRepository.getMeasure(resourceId))
}
