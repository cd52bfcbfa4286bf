/*
 * A synchronous pair of calls, not UseCases, that read and write a unit's live-stream screen
 * settings through VideoRepository.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/** What the unit's live screen shows, kept on the device (null: not set yet). */
class StreamsSettings @Inject constructor(private val videoRepository: VideoRepository) {

    fun get(unitId: Long) = videoRepository.getStreamsSettings(unitId)

    /**
     * Saves under the unitId that get reads back, so the same id must be used for both.
     */
    fun save(unitId: Long, settings: UnitStreamsSettings) = videoRepository.saveStreamsSettings(unitId, settings)
}
