/*
 * Lists one unit's video files in a window. params stores the unit and the bounds, and run fetches
 * the files from VideoRepository and sorts them before wrapping the list in right.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.video.VideoFile
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/**
 * The unit's video files that start in the window (s), newest first.
 */
class GetVideoFiles @Inject constructor(private val videoRepository: VideoRepository) : ResultUseCase<List<VideoFile>>() {

    private var unitId = 0L
    private var timeFrom = 0L
    private var timeTo = 0L

    fun params(unitId: Long, timeFrom: Long, timeTo: Long) = apply {
        this.unitId = unitId
        this.timeFrom = timeFrom
        this.timeTo = timeTo
    }

    /**
     * Sorting happens here, not in the repository. sortedByDescending is stable, so files with
     * equal eventTime keep the repository's order.
     */
    override suspend fun run() = right(videoRepository.getFiles(unitId, timeFrom, timeTo).sortedByDescending { it.eventTime })
}
