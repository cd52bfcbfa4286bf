/*
 * Collects the new geofence's name, description, visibility range, colour, point and group changes
 * through params. It hands them to the geofence repository in one create call and returns the
 * created geofence.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/**
 * A circle geofence in the current resource, and the groups whose members changed (-1 stands for
 * the new geofence).
 */
class CreateGeoFence @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : ResultUseCase<GeoFenceDomainEntity>() {

    private var name = ""
    private var description = ""
    private var minVisibility = 0
    private var maxVisibility = 0
    private var color = 0
    /**
     * Being lateinit, it makes run throw UninitializedPropertyAccessException unless params set
     * the point first.
     */
    private lateinit var point: GeoFencePoint
    /**
     * Null passes no group changes; a list carries the groups whose members should change.
     */
    private var groups: List<GeoFencesGroup>? = null

    /**
     * Returns this so the call chains; the values persist on the instance, so a second run without
     * params creates the same geofence again.
     */
    fun params(name: String, description: String, minVisibility: Int, maxVisibility: Int, color: Int, point: GeoFencePoint,
               groups: List<GeoFencesGroup>?): CreateGeoFence {
        this.name = name
        this.description = description
        this.minVisibility = minVisibility
        this.maxVisibility = maxVisibility
        this.color = color
        this.point = point
        this.groups = groups
        return this
    }

    override suspend fun run() = right(geoFenceRepository.create(name, description, minVisibility, maxVisibility, color, point, groups))
}
