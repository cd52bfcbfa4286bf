/*
 * Loads one unit's positions for a window into VideoRepository. GetPositionForPlayback later
 * answers from what this loaded.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/**
 * Loads the unit's positions in the window (s), for GetPositionForPlayback.
 */
class LoadUnitLocations @Inject constructor(private val videoRepository: VideoRepository) : UseCase() {

    private var unitId = 0L
    private var startTime = 0L
    private var endTime = 0L

    fun params(unitId: Long, startTime: Long, endTime: Long) = apply {
        this.unitId = unitId
        this.startTime = startTime
        this.endTime = endTime
    }

    /**
     * The result only signals success; the positions stay in the repository, not in this result.
     */
    override suspend fun run() = right(videoRepository.loadPositions(unitId, startTime, endTime))
}
