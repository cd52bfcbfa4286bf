/*
 * Asks VideoRepository for a stream link of one camera channel. params stores the unit, the
 * channel and an optional start, and run returns the link wrapped in right.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/**
 * A playable link of the unit's camera: live, or from startTime (s).
 */
class GetStreamLinkFromDevice @Inject constructor(private val videoRepository: VideoRepository) : ResultUseCase<String>() {

    private var unitId = 0L
    private var channelId = 0
    private var startTime: Long? = null

    /**
     * startTime defaults to null, so params(unit, channel) asks for the live link.
     */
    fun params(unitId: Long, channelId: Int, startTime: Long? = null) = apply {
        this.unitId = unitId
        this.channelId = channelId
        this.startTime = startTime
    }

    override suspend fun run() = right(videoRepository.getStreamLink(unitId, channelId, startTime))
}
