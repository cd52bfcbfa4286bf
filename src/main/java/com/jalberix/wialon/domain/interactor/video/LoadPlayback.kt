/*
 * Starts a camera's playback load through VideoRepository. params stores unit, window and channel,
 * and run passes them on in that order.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/**
 * Asks for the camera's recordings in the window (s); the timeline follows with the unit's data.
 */
class LoadPlayback @Inject constructor(private val videoRepository: VideoRepository) : UseCase() {

    private var unitId = 0L
    private var timeFrom = 0L
    private var timeTo = 0L
    private var channelId = 0

    fun params(unitId: Long, timeFrom: Long, timeTo: Long, channelId: Int) = apply {
        this.unitId = unitId
        this.timeFrom = timeFrom
        this.timeTo = timeTo
        this.channelId = channelId
    }

    /**
     * The repository's return is only wrapped; per the class doc, the timeline arrives later with
     * the unit's data, not through this result.
     */
    override suspend fun run() = right(videoRepository.loadPlayback(unitId, timeFrom, timeTo, channelId))
}
