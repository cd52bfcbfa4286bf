/*
 * A synchronous lookup, not a UseCase, that answers from positions VideoRepository already holds.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/**
 * The video unit's position at a time (s), from the positions loaded for its video.
 */
class GetPositionForPlayback @Inject constructor(private val videoRepository: VideoRepository) {

    /**
     * Answers only from positions already loaded, such as those LoadUnitLocations fetched; no load
     * happens here.
     */
    fun withTime(time: Long) = videoRepository.positionAt(time)
}
