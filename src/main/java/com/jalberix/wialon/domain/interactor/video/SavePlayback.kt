/*
 * Saves part of a camera recording as a tagged video file through VideoRepository. params stores
 * all six values, and run passes them on in the same order.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/**
 * Keeps a stretch of the camera's recording (s) as a video file with a tag.
 */
class SavePlayback @Inject constructor(private val videoRepository: VideoRepository) : UseCase() {

    private var unitId = 0L
    private var tag = ""
    private var channelId = 0
    /**
     * eventTime and startTime are Doubles while duration is an Int, and all reach the repository
     * unchanged. Swapping the two Double arguments would not fail to compile.
     */
    private var eventTime = 0.0
    private var startTime = 0.0
    private var duration = 0

    fun params(unitId: Long, tag: String, channelId: Int, eventTime: Double, startTime: Double, duration: Int) = apply {
        this.unitId = unitId
        this.tag = tag
        this.channelId = channelId
        this.eventTime = eventTime
        this.startTime = startTime
        this.duration = duration
    }

    override suspend fun run() = right(videoRepository.savePlayback(unitId, tag, channelId, eventTime, startTime, duration))
}
