/*
 * Writes a unit's camera list to the server through VideoRepository. params stores the unit and
 * the list, and run passes both on.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/** Keeps the unit's cameras (id, flags, name) on the server. */
class SaveCameras @Inject constructor(private val videoRepository: VideoRepository) : UseCase() {

    private var unitId = 0L
    /**
     * Each triple is read in order as id, flags and name; an empty list is passed on unchanged.
     */
    private var cameras = emptyList<Triple<Int, Int, String>>()

    fun params(unitId: Long, cameras: List<Triple<Int, Int, String>>) = apply {
        this.unitId = unitId
        this.cameras = cameras
    }

    override suspend fun run() = right(videoRepository.saveCameras(unitId, cameras))
}
