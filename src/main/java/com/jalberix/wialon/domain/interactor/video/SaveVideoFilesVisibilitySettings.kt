/*
 * A synchronous write, not a UseCase, of a video file's screen settings, keyed by unit and file
 * timestamp.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

class SaveVideoFilesVisibilitySettings @Inject constructor(private val videoRepository: VideoRepository) {

    /**
     * Pairs with GetVideoFilesCameraVisibilitySettings, which reads back what is saved under the
     * same unitId and fileTimestamp.
     */
    fun saveSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings) =
        videoRepository.saveFileSettings(unitId, fileTimestamp, settings)
}
